/*
 * Builds Firebase Analytics events for the screens, with one function per event shape, and sends
 * them. Each builder fills a ParametersBuilder, skipping null arguments, then passes the bundle to
 * logD and to FirebaseAnalytics.logEvent. Every send first goes through getFirebaseAnalytics,
 * which rewrites the user properties and the user id from the current login state, so each event
 * carries that state. The alias functions near the end only forward to these builders. logPipEvent
 * also reads and writes a timestamp held by the TopListActivity's dpl(), so that repeated calls
 * are dropped.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.os.Bundle
import android.os.SystemClock
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.Firebase
import com.google.firebase.analytics.ParametersBuilder
import com.google.firebase.analytics.analytics
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

// The builder's typed puts, as the event builders below call them.
private fun ParametersBuilder.putInt(key: String, value: Int) = param(key, value.toLong())

/**
 * Strings go in as they are, while ints are widened to Long and floats to Double, because those
 * are the numeric types param accepts.
 */
private fun ParametersBuilder.putString(key: String, value: String) = param(key, value)

private fun ParametersBuilder.putFloat(key: String, value: Float) = param(key, value.toDouble())

/**
 * This is the bundle held by the builder, so calling build twice gives back the same parameters.
 */
private fun ParametersBuilder.build(): Bundle = bundle

//日志发送第一时间间隔
private const val LOG_SEND_TIME_INTERVAL = 1000L


/**
 * Wraps a single key and value in a new Bundle, for callers that send one parameter through
 * logEventWithBundle.
 */
fun Any.buildBundle(key: String, value: String): Bundle {
    val bundle = Bundle()
    bundle.putString(key, value)
    return bundle
}

/**
 * 判断T_LONG是否在T_LONG_BASE和T_LONG_BASE + 1000L范围内
 * @param   T_LONG_BASE 基准的T_LONG
 * @return  T_LONG在基准重复范围内返回true, 不在返回false
 */
fun Long.isRepeatEvent(T_LONG_BASE: Long): Boolean {
    // The range is closed at both ends; with a base of 5000, the values 5000 and 6000 give true,
    // while 4999 and 6001 give false.
    return this in T_LONG_BASE..T_LONG_BASE + LOG_SEND_TIME_INTERVAL
}

fun Any.logEvent(event: String) {
    val firebaseAnalytics = getFirebaseAnalytics()
    firebaseAnalytics.logEvent(event, null)
    // The log line is written after the send, so it appears even if the event is dropped later.
    firebaseAnalytics.logD("Firebase_Log", event)
}

fun Any.logEventWithBundle(event: String, bundle: Bundle) {
    val firebaseAnalytics = getFirebaseAnalytics()
    firebaseAnalytics.logEvent(event, bundle)
    firebaseAnalytics.logD("Firebase_Log", event, bundle.toString())
}

fun Any.logEpisodeProgramEvent(
    event: String,
    episodeId: Int? = null,
    episodeName: String? = null,
    programId: Int? = null,
    programName: String? = null
) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder()
    // Only non-null arguments become parameters, so a call with just the event name sends an empty
    // bundle.
    episodeId?.let {bundle.putInt("episode_id", it)}
    episodeName?.let {bundle.putString("episode", it)}
    programId?.let {bundle.putInt("program_id", it)}
    programName?.let {bundle.putString("program", it)}
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logProgramEpisodeEvent(
    event: String,
    episodeId: Int? = null,
    programName: String? = null,
    episodeName: String? = null
) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder()
    episodeId?.let {bundle.putInt("episode_id", it)}
    programName?.let {bundle.putString("program", it)}
    episodeName?.let {bundle.putString("episode", it)}
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logEpisodeEvent(event: String, episode: EpisodeView) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder().apply {
        putInt("episode_id", episode.id)
        // toString turns a null name into the text "null", so these keys are always present,
        // unlike in the nullable builders.
        putString("episode", episode.episodeName.toString())
        putString("program", episode.programName.toString())
        putString("paid_flag", episode.paidFlag.toString())
    }
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logEpisodePlaySpeed(event: String, episode: EpisodeView, playSpeed : Float) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder().apply {
        putInt("episode_id", episode.id)
        putString("episode", episode.episodeName.toString())
        putString("program", episode.programName.toString())
        putString("paid_flag", episode.paidFlag.toString())
        // The speed goes in as a Double, for example 1.5f is sent as 1.5.
        putFloat("playspeed", playSpeed)
    }
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logCarouselEvent(
        event: String,
        episodeId: Int?,
        carouselId: Int?,
        carouselName: String?,
        programName: String?,
        programId: Int?,
        episodeName: String?,
        letPosition: Int?,
        topPosition: Int?
) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder()
    carouselId?.let { bundle.putInt("carousel_id", it)}
    carouselName?.let { bundle.putString("carousel_title", it)}
    programName?.let { bundle.putString("program", it)}
    programId?.let { bundle.putInt("program_id", it)}
    episodeName?.let { bundle.putString("episode", it)}
    episodeId?.let { bundle.putInt("episode_id", it)}
    // Both positions have one added, so index 0 is sent as 1 and index 2 is sent as 3.
    letPosition?.let { bundle.putInt("from_the_left", it + 1)}
    topPosition?.let { bundle.putInt("from_the_top", it + 1)}
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logCarouselIdEvent(event: String, carouselId: Int?, carouselName: String?) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder()
    carouselId?.let { bundle.putInt("carousel_id", it) }
    carouselName?.let { bundle.putString("carousel_title", it) }
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logProgramSeriesEvent(
        event: String,
        programId: Int? = null,
        programName: String? = null,
        seriesId: Int? = null,
        seriesName: String? = null,
        authorId: Int? = null,
        authorName: String? = null,
        eventId: Int? = null,
        eventName: String? = null
) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder()
    programId?.let { bundle.putInt("program_id", it) }
    programName?.let { bundle.putString("program", it) }
    seriesId?.let { bundle.putInt("series_id", it) }
    seriesName?.let { bundle.putString("series", it) }
    authorId?.let { bundle.putInt("author_id", it) }
    authorName?.let { bundle.putString("author", it) }
    eventId?.let { bundle.putInt("event_id", it) }
    eventName?.let { bundle.putString("event", it) }
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logReadingsEvent(
        event: String,
        contentType: String?,
        episodeId: Int?,
        episodeName: String?,
        programId: Int?,
        programName: String?,
        readingsId: String?,
        readingsTitle: String?,
        letPosition: Int?
) {
    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder()
    contentType?.let { bundle.putString("contents_type", it) }
    episodeId?.let { bundle.putInt("episode_id", it) }
    episodeName?.let { bundle.putString("episode", it) }
    programId?.let { bundle.putInt("program_id", it) }
    programName?.let { bundle.putString("program", it) }
    // The readings id is a String, so it goes in as text rather than through putInt.
    readingsId?.let { bundle.putString("readings_id", it) }
    readingsTitle?.let { bundle.putString("readings_title", it) }
    letPosition?.let { bundle.putInt("from_the_left", it + 1) }
    bundle.logD("Firebase_Log", event, bundle.build())
    firebaseAnalytics.logEvent(event, bundle.build())
}

fun Any.logPipEvent(episode: EpisodeView, topActivity: TopListActivity) {
    val currentEventTime = SystemClock.uptimeMillis()
    //２秒以内に連続で呼びだされる場合、ログを送信しない
    if (topActivity.dpl().lastPipEventTime + 2000L >= currentEventTime) {
        return
    }
    // The time is stored before the event is built, so a second call in the same window is blocked
    // even while this one is still running.
    topActivity.dpl().lastPipEventTime = currentEventTime

    // Live episodes use a different event name and a different pair of parameter keys, but the
    // parameter values are the same.
    val playEventName =
        if (episode.isLive) "play_live_pip" else "play_video_pip"
    val episodeIdLog =
        if (episode.isLive) "live_episode_id" else "episode_id"
    val programNameLog =
        if (episode.isLive) "live_program" else "program"

    val firebaseAnalytics = getFirebaseAnalytics()
    val bundle = ParametersBuilder()
    bundle.putInt(episodeIdLog, episode.id)
    bundle.putString(programNameLog, episode.programName.toString())
    bundle.logD("Firebase_Log", playEventName, bundle.build())
    firebaseAnalytics.logEvent(playEventName, bundle.build())
}

private fun Any.getFirebaseAnalytics(): FirebaseAnalytics {
    return Firebase.analytics.apply {
        // The value is "n" only when the user is neither logged in nor a membership holder, and
        // "y" otherwise.
        setUserProperty("member", if (!isLoggedIn() && !isMemberShip()) "n" else "y")
        setUserProperty("memid", getPpid())
        setUserProperty("app_ver", "4.8.11")
        setUserProperty(
            "user_status",
            when {
                // The order of the checks matters: a logged-out user is "null" whatever other
                // flags are set, and a mobile member is checked before membership.
                !isLoggedIn() -> "null"
                isMobileMember() -> "app_member"
                isMemberShip() -> "nms_premium_member"
                else -> "txid_member"
            }
        )
        // The real id is set only for a logged-in membership holder; all other users share
        // "NO_USER".
        setUserId(if (isLoggedIn() && isMemberShip()) getPpid() else "NO_USER")
    }
}

/*
 * The screens' other names for the Firebase events above.
 */
fun Any.buildStringBundle(key: String, value: String) = buildBundle(key, value)

/**
 * Forwards unchanged to logEventWithBundle, so it gets the same user properties and logging.
 */
fun Any.logFirebaseEvent(event: String, bundle: Bundle) = logEventWithBundle(event, bundle)

/** A follow or unfollow, with what was followed. */
fun Any.logFollowEvent(
    event: String,
    programId: Int? = null,
    programName: String? = null,
    seriesId: Int? = null,
    seriesName: String? = null,
    authorId: Int? = null,
    authorName: String? = null,
    eventId: Int? = null,
    eventName: String? = null
) = logProgramSeriesEvent(event, programId, programName, seriesId, seriesName, authorId, authorName, eventId, eventName)

/**
 * These three wrappers send only the episode id, or an empty bundle when the id is null.
 */
fun Any.logEpisodeIdEvent(appEvent: String, episodeId: Int?) = logEpisodeProgramEvent(appEvent, episodeId)

fun Any.logDownloadEvent(event: String, episodeId: Int?) = logEpisodeProgramEvent(event, episodeId)

fun Any.logItemEvent(event: String, episodeId: Int?) = logEpisodeProgramEvent(event, episodeId)

/**
 * Keeps the same two-second throttle, because it calls straight through to logPipEvent.
 */
fun Any.logPip(episode: EpisodeView, topActivity: TopListActivity) = logPipEvent(episode, topActivity)

/**
 * A view of the live player: the live episode's id, its name and its live program; absent values are omitted.
 */
fun Any.viewPlayerLive(event: String, liveEpisodeId: Int, episode: String? = null, liveProgram: String? = null) {
    val bundle = ParametersBuilder()
    bundle.putInt("live_episode_id", liveEpisodeId)
    episode?.let { bundle.putString("episode", it) }
    liveProgram?.let { bundle.putString("live_program", it) }
    // This goes through logEventWithBundle, so here the send happens before the log line.
    logEventWithBundle(event, bundle.build())
}
