package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.NoParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class GetRankingEpisodeUseCase(private val episodeRepository: ContentRepository) : UseCase<NoParams>() {

    private suspend fun load() = episodeRepository.getRankEpisodes()

    /**
     * Takes NoParams only to fit UseCase; run ignores the argument entirely.
     */
    override suspend fun run(params: NoParams) = load()

}
