/*
 * Fetches live program data from the content repository as a LiveProgramEntity. It needs no input,
 * so the parameter type is UseCase.EmptyParams.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.LiveProgramEntity

class EpisodeListUseCase2(private val episodeRepository: ContentRepository) : UseCase<LiveProgramEntity, EmptyParams>() {
    override suspend fun run(param: EmptyParams) = episodeRepository.getLiveProgram()

}
