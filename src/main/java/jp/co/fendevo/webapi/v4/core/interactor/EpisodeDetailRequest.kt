package jp.co.fendevo.webapi.v4.core.interactor

/** The episode whose detail GetEpisodeDetailUseCase loads. */
data class EpisodeDetailRequest(val episodeId: Int)
