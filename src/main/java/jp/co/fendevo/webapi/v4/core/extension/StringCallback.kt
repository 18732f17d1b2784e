package jp.co.fendevo.webapi.v4.core.extension

/**
 * What routeIntent calls for each kind of deep link; the String is the link's value (an id, a URL or the whole
 * link for a search result).
 */
interface StringCallback {
    fun onEpisode(id: String)
    fun onLiveEpisode(id: String)
    fun onLiveProgram(id: String)
    fun onWebView(url: String)
    fun onReadingId(id: String)
    fun onProgramId(id: String)
    fun onSpecialId(id: String)
    fun onEventId(id: String)
    fun onSerializeId(id: String)
    fun onHttpUrl(url: String)
    fun onFeatureView()
    fun onLoginView()
    fun onSignupView()
    fun onReadingView()
    fun onSearchResult(url: String)
    fun onUnhandled()
}
