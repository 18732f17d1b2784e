package jp.co.fendevo.webapi.v4.core.interactor

/** The episode a download check or download URL request is about. */
data class AppState(val episodeId: Int)
