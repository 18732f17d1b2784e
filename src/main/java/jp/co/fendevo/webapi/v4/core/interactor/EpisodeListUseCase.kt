/*
 * Takes EmptyParams and returns ContentRepository.getLiveProgramList's LiveProgramEntity
 * ResultCallback unchanged; no input is needed for the call.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.LiveProgramEntity

class EpisodeListUseCase (private val episodeRepository: ContentRepository) : UseCase<LiveProgramEntity, EmptyParams>() {
    override suspend fun run(param: EmptyParams): ResultCallback<LiveProgramEntity> {
        return fetch(param)
    }

    /**
     * Callable directly from a coroutine, which keeps the caller's dispatcher instead of invoke's
     * Default-then-Main switch.
     */
    suspend fun fetch(param: EmptyParams): ResultCallback<LiveProgramEntity> {
        return episodeRepository.getLiveProgramList()
    }
}
