/*
 * Loads the TopPage through ContentRepository.getTopPage, taking EmptyParams since the call needs
 * no input, and returns the repository's ResultCallback unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.TopPage

class EpisodeCountUseCase (private val episodeRepository: ContentRepository) : UseCase<TopPage, EmptyParams>() {
    override suspend fun run(param: EmptyParams): ResultCallback<TopPage> {
        return fetch(param)
    }

    /**
     * Nothing from param is read.
     */
    suspend fun fetch(param: EmptyParams): ResultCallback<TopPage> {
        return episodeRepository.getTopPage()
    }

}
