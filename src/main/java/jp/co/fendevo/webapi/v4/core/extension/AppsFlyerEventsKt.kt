/*
 * Sends AppsFlyer in-app events through the shared AppsFlyerLib instance and writes an info log
 * line after each send. The video event first builds a parameter map from screen orientation,
 * network state and login state, then passes that map to logEvent.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.content.Context

import com.appsflyer.AppsFlyerLib

fun Any.logAppsFlyerEvent(context: Context?, eventName: String) {
    // A null map means the event is sent with no parameters.
    val eventValues: Map<String, Any?>? = null
    AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues)
    logInfoMessage(this, "fendevo_log", "sendAFEvent: $eventName")
}

fun Any.logVideoViewedEvent(context: Context, eventName: String, episodeId: Int?, programId: Int?, progress: Int? = 0) {
    val eventValues = mutableMapOf<String, Any?>().apply {
        put("video_viewed_seconds", progress)
        // Kotlin's toString on a null Int yields the text "null", so a missing id is sent as that
        // string rather than omitted.
        put("episode_id", episodeId.toString())
        put("program_id", programId.toString())
        put("video_mode", if (context.isPortrait()) "inline" else "fullscreen")
        put(
            "video_network",
            when {
                // Offline is checked first; Wi-Fi versus mobile is only told apart once some
                // network is connected, and any remaining case reports "unknown".
                isOffline(context) -> "disable"
                isAnyNetworkConnected(context) -> {
                    when {
                        isWifiConnected(context) -> "wifi"
                        else -> "mobile_network"
                    }
                }

                else -> "unknown"
            }
        )
        put(
            "login",
            when {
                isLoggedIn() -> {
                    when {
                        isMobileMember() -> "app_member"
                        else -> "txid_member"
                    }
                }

                else -> "nonmember"
            }
        )
        put(
            "loginid",
            when {
                // App members get an "APP_" prefix on the uuid, other logged-in users send the
                // ppid, and guests send the uuid with the guest prefix.
                isLoggedIn() -> {
                    when {
                        isMobileMember() -> "APP_${getUuid()}"
                        else -> "${getPpid()}"
                    }
                }

                else -> "NO_ USER_${getUuid()}"
            }
        )
    }
    AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues)
    logInfoMessage(this, "fendevo_log", "sendAFEvent: $eventName , $eventValues")
}
