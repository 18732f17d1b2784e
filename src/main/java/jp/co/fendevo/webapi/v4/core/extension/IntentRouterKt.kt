package jp.co.fendevo.webapi.v4.core.extension

import android.content.Intent
import jp.co.fendevo.webapi.v4.core.extension.Scheme.*

/**
 * Routes a deep link to the appropriate callback method based on its scheme.
 * This extension on `Any` provides a convenient way to handle navigation from deep links.
 *
 * @param intent The intent containing the deep link data.
 * @param listener The callback listener that will be triggered for the resolved scheme.
 * @return `false` if the intent carries no data string, `true` otherwise.
 */
fun Any.routeIntent(intent: Intent, listener: StringCallback): Boolean {
    val scheme = intent.dataString ?: return false
    val uri = intent.data
    logInfoMessage(this, "checkScheme|| uri.path=${uri?.path}")
    logInfoMessage(this, "checkScheme|| uri=$uri")

    // Case for a special ID format in the path.
    if (uri?.path != null && uri.path!!.contains("/post_")) {
        val feature_id = uri.path?.substring(uri.path!!.indexOf("/post_") + 6)?.replace("/", "")
        listener.onEpisode(feature_id!!)
        return true
    }

    // Case for a standard query parameter format.
    for (schemeType in Scheme.values()) {
        val param = uri?.getQueryParameter(schemeType.string)
        if (param != null) {
            dispatchScheme(scheme, schemeType, listener, param)
            return true
        }
    }

    // Any other link containing "http" is opened as a URL.
    val uriString=scheme
    if (uriString.contains("http")){
        listener.onHttpUrl(uriString)
        return true
    }
    listener.onUnhandled()

    return true
}

/**
 * Dispatches a deep link to the corresponding listener callback.
 *
 * @param scheme The full URI string.
 * @param schemeType The resolved scheme enum.
 * @param listener The callback listener.
 * @param param The value extracted from the URI parameter.
 */
private fun dispatchScheme(scheme: String, schemeType: Scheme, listener: StringCallback, param: String) {
    when (schemeType) {
        EPISODE -> listener.onEpisode(param)
        LIVE_EPISODE -> listener.onLiveEpisode(param)
        LIVE_PROGRAM -> listener.onLiveProgram(param)
        WEB_VIEW -> listener.onWebView(param)
        VIEW -> dispatchViewUrl(scheme, listener)
        READING_ID -> listener.onReadingId(param)
        PROGRAM_ID -> listener.onProgramId(param)
        SPECIAL_ID -> listener.onSpecialId(param)
        EVENT_ID -> listener.onEventId(param)
        SERIALIZE_ID -> listener.onSerializeId(param)
    }
}

/**
 * Handles specific "view" URLs.
 *
 * @param urlString The full URI string.
 * @param listener The callback listener.
 */
private fun dispatchViewUrl(urlString: String, listener: StringCallback) {
    if (urlString == "bod-app://open?view=feature") listener.onFeatureView()
    if (urlString == "bod-app://show?view=login") listener.onLoginView()
    if (urlString == "bod-app://open?view=signup") listener.onSignupView()
    if (urlString == "bod-app://open?view=reading") listener.onReadingView()
    if (urlString.contains("view=search_result&search_word=")) listener.onSearchResult(urlString)
}
