/*
 * Analytics helpers that report events to KarteTracker. Most of them build a small parameter map,
 * send it through trackEvent, trackScreen, trackWithValue or trackWithValueAndParams, and then
 * pass the same values to logDebugMessage, which writes nothing while logging is switched off. The
 * Any receiver is used only so these can call the other Any extensions, such as getPpid and the
 * membership checks. The short aliases at the end forward unchanged to the senders above.
 */
package jp.co.fendevo.webapi.v4.core.extension

import io.karte.android.tracking.KarteTracker

/**
 * The event name becomes the only key of the map, so sendEvent("tab", "home") sends {"tab":
 * "home"} as screen tracking under getPpid() as a string.
 */
fun Any.sendEvent(event: String, identify: Any) {
    val params = mapOf(event to identify)
    KarteTracker.trackScreen(getPpid().toString(), params)
    logDebugMessage("Karte_log", event, identify)
}

fun Any.sendUserStatus() {
    // The branches are tested from top to bottom, so a logged-out user always gets "" and a user
    // who passes both member checks is reported as "app_member".
    val userStatus = when {
        !isLoggedIn() -> ""
        isMobileMember() -> "app_member"
        isMemberShip() -> "nms_premium_member"
        else -> "txid_member"
    }
    val event = mapOf("user_status" to userStatus)
    KarteTracker.trackScreen(getPpid().toString(), event)
    // Unlike the other senders, this one logs the ppid and the map instead of an event name.
    logDebugMessage("Karte_log", getPpid().toString(), event)
}

fun Any.sendEpisodeEvent(event: String, id: Int) {
    KarteTracker.trackEvent(event, mapOf("KARTE_EPISODE_ID" to id))
    logDebugMessage("Karte_log", event, id)
}

fun Any.sendEpisodeProgramEvent(event: String, id: Int, program: String?) {
    // A null or empty program is sent as "", so the map never carries null for that key.
    KarteTracker.trackEvent(event, mapOf(
        "KARTE_EPISODE_ID" to id, "program" to if (program.isNullOrEmpty())  "" else program,
    ))
    logDebugMessage("Karte_log", event, id, program?: "")
}

fun Any.sendEpisodePlaySpeedEvent(event: String, id: Int, program: String?, playSpeed: String?) {
    // A null or empty playSpeed is sent as "1.0", so sendEpisodePlaySpeedEvent("e", 7, null, null)
    // sends program "" and playspeed "1.0".
    KarteTracker.trackEvent(event, mapOf(
        "KARTE_EPISODE_ID" to id, "program" to if (program.isNullOrEmpty()) "" else program,
        "playspeed" to if (playSpeed.isNullOrEmpty()) "1.0" else playSpeed
    ))
    logDebugMessage("Karte_log", event, id, program?: "", playSpeed?: "1.0")
}

fun Any.sendNamedEvent(event: String, name: String? = "") {
    // The tracked value falls back to the event name, so sendNamedEvent("search") sends "search"
    // as both event and value.
    KarteTracker.trackWithValue(event, if (name.isNullOrEmpty()) event else name)
    logDebugMessage("Karte_log", event)
}

fun Any.sendEventWithParams(event: String, name: String? = "", mapOf: Map<String, Any>) {
    KarteTracker.trackWithValueAndParams(event, if (name.isNullOrEmpty()) event else name, mapOf)
    logDebugMessage("Karte_log", event, mapOf)
}

/**
 * All values, including nulls, are put into the map unchanged, and this sender writes no debug
 * log.
 */
fun Any.sendProgramInfo(event: String, program_id: String? = "", program: String? = "",
                        series_id: String? = "", series: String? = "", author_id: String? = "",
                        author: String? = "", event_id: String? = "", event_name: String? = ""){
    KarteTracker.trackEvent(event, mapOf(
        "program_id" to program_id,
        "program" to program,
        "series_id" to series_id,
        "series" to series,
        "author_id" to author_id,
        "author" to author,
        "event_id" to event_id,
        "event" to event_name
    ))
}

fun Any.sendLiveEpisodeEvent(event: String, id: Int) {
    KarteTracker.trackEvent(
        event, mapOf(
            "KARTE_LIVE_PROGRAM_ID" to id
        )
    )
    logDebugMessage("Karte_log", event, id)
}

/**
 * The event name is fixed as "play_video_live", and no debug log is written.
 */
fun Any.sendLivePlayVideo(id: Int, liveProgram: String, episode: String, paidFlag: String) {
    KarteTracker.trackEvent(
        "play_video_live", mapOf(
            "live_episode_id" to id,
            "live_program" to liveProgram,
            "episode" to episode,
            "paid_flag" to paidFlag
        )
    )
}

fun Any.sendEpisodeVideoPlay(event: String, id: Int, videoPlayProgram: String) {
    KarteTracker.trackEvent(event, mapOf("KARTE_EPISODE_ID" to id,
        "KARTE_VIDEO_PLAY_PROGRAM" to videoPlayProgram))
    logDebugMessage("Karte_log", event, id, videoPlayProgram)
}

fun Any.sendProductEvent(event: String, productId: String) {
    KarteTracker.trackEvent(event, mapOf("KARTE_PRODUCT_ID" to productId))
    logDebugMessage("Karte_log", event, productId)
}

/**
 * The whole list is sent as one value under KARTE_PRODUCT_ID rather than as one event per product.
 */
fun Any.sendProductListEvent(event: String, productId: ArrayList<*>) {
    KarteTracker.trackEvent(event, mapOf("KARTE_PRODUCT_ID" to productId))
    logDebugMessage("Karte_log", event, productId)
}

fun Any.sendSearchEvent(event: String, searchItem: String, title: String) {
    // The title is the tracked value and the search item goes into the parameters, while the log
    // records only the event and the search item.
    KarteTracker.trackWithValueAndParams(event, title, mapOf("KARTE_SEARCH_ITEM" to searchItem))
    logDebugMessage("Karte_log", event, searchItem)
}

fun Any.sendEpisodeSpeedEvent(event: String, id: Int, playSpeed: String?) {
    KarteTracker.trackEvent(event, mapOf("KARTE_EPISODE_ID" to id,
        "playspeed" to if (playSpeed.isNullOrEmpty()) "1.0" else playSpeed))
    logDebugMessage("Karte_log", event, id, playSpeed?: "1.0")
}

fun Any.sendStatusEvent(event: String, status: Boolean) {
    KarteTracker.trackEvent(event, mapOf("KARTE_STATUS" to status))
    logDebugMessage("Karte_log", event, status)
}

fun Any.sendQualityEvent(event: String, id: Int, quality: String) {
    KarteTracker.trackEvent(event, mapOf("KARTE_EPISODE_ID" to id,
        "KARTE_QUALITY" to quality))
    logDebugMessage("Karte_log", event, id, quality)
}

/**
 * An event with no values. Logged like the other senders.
 */
fun Any.sendSimpleEvent(event: String) {
    // An empty map is passed so that the event is sent with no parameters.
    KarteTracker.trackEvent(event, emptyMap<String, Any>())
    logDebugMessage("Karte_log", event)
}

fun Any.sendAnalyticsEventWithParams(event: String, params: Map<String, Any>) {
    KarteTracker.trackEvent(event, params)
    logDebugMessage("Karte_log", event, params)
}

/*
 * The screens' other names for the senders above: a plain event, a screen view (with its title and values when
 * given) and a follow with what was followed.
 */
fun Any.sendOptionalEvent(event: String) = sendSimpleEvent(event)

fun Any.sendAnalyticsEvent(event: String) = sendSimpleEvent(event)

/**
 * With the defaults, the name "" makes the value fall back to the event name and no parameters are
 * sent.
 */
fun Any.sendScreenEvent(event: String, name: String? = "", params: Map<String, Any> = emptyMap()) =
    sendEventWithParams(event, name, params)

fun Any.logScreenView(event: String, name: String?, params: Map<String, Any>) = sendEventWithParams(event, name, params)

fun Any.sendFollowEvent(
    event: String, program_id: String? = "", program: String? = "", series_id: String? = "", series: String? = "",
    author_id: String? = "", author: String? = "", event_id: String? = "", event_name: String? = ""
) = sendProgramInfo(event, program_id, program, series_id, series, author_id, author, event_id, event_name)

/**
 * These three aliases forward their arguments unchanged to the episode, play and speed senders.
 */
fun Any.trackEpisodeAction(event: String, id: Int) = sendEpisodeEvent(event, id)

fun Any.trackPlay(event: String, id: Int, videoPlayProgram: String) = sendEpisodeVideoPlay(event, id, videoPlayProgram)

fun Any.sendSpeedEvent(event: String, id: Int, playSpeed: String?) = sendEpisodeSpeedEvent(event, id, playSpeed)
