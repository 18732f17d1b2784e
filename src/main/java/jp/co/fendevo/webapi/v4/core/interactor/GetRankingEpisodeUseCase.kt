package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.RankEpisodeEntity

class GetRankingEpisodeUseCase(private val episodeRepository: ContentRepository) : UseCase<RankEpisodeEntity, EmptyParams>() {

    private suspend fun load() = episodeRepository.getRankEpisodes()

    /**
     * Takes EmptyParams only to fit UseCase; run ignores the argument entirely.
     */
    override suspend fun run(params: EmptyParams) = load()

}
