/*
 * Gathers top-level helpers that screens share: opening links, email and settings, user status
 * dialogs, network and orientation checks, list refreshes, timestamp and range URL building,
 * media-button handling and remote config. Range URLs flow from buildRangeUrl through
 * convertToJstTimestamp and Uri.encode into appendRangeParams, which uses appendQueryParam for
 * each missing parameter. The status dialog clears login state through refreshActivityState before
 * it shows anything. attachMediaSession keeps one MediaSessionCompat in the static
 * AndroidApplication.mediaSession and routes its button events to startPlayer and togglePlayer.
 * The public functions at the end only forward to these helpers under other names, or take the
 * receiver as an argument.
 */
package jp.co.fendevo.webapi.v4.core.extension

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import app.session.AppSession
import app.ui.BaseActivity as HostActivity
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.media.session.MediaSession
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.regex.Pattern

/**
 * Builds an ACTION_VIEW intent for the parsed URL and returns true once startActivity returns.
 * When no app can handle it, the ActivityNotFoundException is printed and false is returned.
 * isOpenNewTak adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from
 * a non-Activity context.
 */
internal fun Context.openUrl(url: String, isOpenNewTak: Boolean = false): Boolean {
    return try {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse(url)
        openURL.apply { if (isOpenNewTak) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        startActivity(openURL)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

/**
 * Reads the boolean resource isTablet, so the answer comes from whichever resource qualifier
 * matches the current configuration, not from a runtime size check.
 */
internal fun Context.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}

//Function to show user status dialog
internal fun Context.showUserStatusDialog(checkUserStatus: Int, paying: Boolean, appSession: AppSession?, action: () -> Unit = {}) {
    // Show user status dialog only if the user is logged in
    if(!isLoggedIn()) return

    // Logs the status code, the paying flag and the callback before any branch, so every call that
    // passed the login check is logged.
    logInfoMessage("checkUserStatus: ", checkUserStatus, paying, action)

    // A status of 200 leads to a dialog only when paying is false. 200 with paying true returns
    // without clearing login state or showing anything.
    if (checkUserStatus == 200) {
        if (!paying) {
            // Login state is cleared before the dialog appears, so it is already gone while the
            // user reads the dialog and before action runs on OK.
            refreshActivityState(this)

            // The dialog is non-cancelable, so the OK button, which runs action, is the only way
            // out. The button text is recoloured after show() because AlertDialog.getButton
            // returns the button only once the dialog is shown.
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.session_expired))
                .setPositiveButton(R.string.btn_ok_log) { _, _ ->
                    action()
                }.setCancelable(false).show().let {
                    (it.getButton(DialogInterface.BUTTON_POSITIVE)).setTextColor(
                        this
                            .getColor(R.color.colorPrimary)
                    )
                }
        }
    } else {
        // Every status other than 200 clears login state before a dialog is chosen, including the
        // retry case below.
        refreshActivityState(this)

        when (checkUserStatus) {
            // 404 and 406 give the same session_expired dialog as the 200-not-paying case, with
            // action on OK.
            404, 406 -> {
                AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.session_expired))
                    .setPositiveButton(R.string.btn_ok_log) { dialogInterface, i ->
                        action()
                    }.setCancelable(false).show().let {
                        (it.getButton(DialogInterface.BUTTON_POSITIVE)).setTextColor(
                            this
                                .getColor(R.color.colorPrimary)
                        )
                    }
            }
            // 408 shows the blocked_country message instead, again with action on OK.
            408 -> {
                AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.blocked_country))
                    .setPositiveButton(R.string.btn_ok_log) { dialogInterface, i ->
                        action()
                    }.setCancelable(false).show().let {
                        (it.getButton(DialogInterface.BUTTON_POSITIVE)).setTextColor(
                            this
                                .getColor(R.color.colorPrimary)
                        )
                    }
            }
            else -> {
                // Any other status, e.g. 500 or 0, gets server_error. Only 601 gets
                // mobile_not_support.
                val message =
                    (if (checkUserStatus == 601) R.string.mobile_not_support else R.string.server_error)
                // This dialog has two buttons. Retry calls appSession.retry with this context and
                // does nothing when appSession is null. No just closes the dialog. Unlike the
                // branches above, action is never called here, and both button texts are
                // recoloured.
                AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(message)
                    .setPositiveButton(R.string.btn_retry) { dialogInterface, i ->
                        appSession?.retry(this)
                    }
                    .setNegativeButton(R.string.btn_no, null)
                    .setCancelable(false).show()
                    .let {
                        (it.getButton(DialogInterface.BUTTON_POSITIVE)).setTextColor(
                            this
                                .getColor(R.color.colorPrimary)
                        )
                        (it.getButton(DialogInterface.BUTTON_NEGATIVE)).setTextColor(
                            this
                                .getColor(R.color.colorPrimary)
                        )
                    }
            }
        }
    }
}

//Function to send email
internal fun Context.sendEmail(email: String,
                        subject: String,
                        text: String): Boolean {

    // The recipient goes in EXTRA_EMAIL as a one-element array, not in the mailto URI.
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:") // only email apps should handle this
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    // An empty subject or body is left out instead of being sent as an empty extra.
    if (subject.isNotEmpty()) {
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    }
    if (text.isNotEmpty()) {
        intent.putExtra(Intent.EXTRA_TEXT, text)
    }

    // Verify that package can be handled
    if (intent.resolveActivity(packageManager) != null) {
        // Returns true only after a handler was resolved and started. False means nothing was
        // launched.
        startActivity(intent)
        return true
    }
    return false
}

// Checks that the version has the form major.minor.patch
internal fun Any.isValidVersionFormat(version: String): Boolean {
    return Regex("^\\d+\\.\\d+\\.\\d+$").matches(version)
}

// Converts a major.minor.patch version string to a numeric code
internal fun Any.parseVersionCode(version: String): Int {
    // Destructuring takes the first three parts and ignores any more. Fewer than three parts
    // throws, and a non-digit part makes toInt throw, so a string that passes isValidVersionFormat
    // is the expected input.
    val (major, minor, patch) = version.split(".")

    // Minor and patch each get three decimal places, e.g. "2.15.7" becomes 2*1,000,000 + 15*1,000
    // + 7 = 2,015,007. The order of codes matches the order of versions only while minor and patch
    // stay below 1000, and a major of 2148 or more overflows Int.
    val versionCode: Int = (major.toInt() * 1_000_000) + (minor.toInt() * 1_000) + patch.toInt()
    return versionCode
}

// Refreshes the adapters of the list and of the nested lists on tablets
internal fun Context.refreshRecyclerItems(recyclerView: RecyclerView?, evtPosition: Int = 0) {
    // A null list makes this a no-op.
    if(recyclerView == null){
        return
    }

    // On tablets each row is handled on its own: the row at evtPosition is redrawn through the
    // outer adapter and every other row through its nested list's adapter. On phones the whole
    // outer adapter is redrawn.
    if (isTablet()) {
        // The range includes childCount itself. getChildAt returns null for that index, and
        // notifyNestedAdapter skips it because null is not a LinearLayout.
        for (i in 0..recyclerView.childCount) {
            // evtPosition 0, the default, never takes this branch, so with the default every row,
            // including row 0, goes through notifyNestedAdapter. For example, evtPosition 2 sends
            // notifyItemChanged(2) and nested refreshes for all other rows.
            if (i == evtPosition && evtPosition > 0) {
                recyclerView.adapter?.notifyItemChanged(i)
            } else {
                notifyNestedAdapter(i, recyclerView)
            }
        }
    } else {
        // Phones redraw everything, and evtPosition is ignored.
        recyclerView.adapter?.notifyDataSetChanged()
    }
}

//Function to handle network state
internal fun isOffline(context: Context?): Boolean {
    // A null context counts as offline because isAnyNetworkConnected returns false for it.
    return !isAnyNetworkConnected(context)
}

//Function to pick list item layout
internal fun Context.pickListItemLayout(): Int {
    // Phones get the full-size item layout and tablets the small one.
    return if (!isTablet()) {
        R.layout.custom_viedeo_item
    } else {
        R.layout.custom_viedeo_item_small
    }
}

//Function to pick detail layout
internal fun Context.pickDetailLayout(): Int {
    // Uses the same phone/tablet split as pickListItemLayout, for the detail row.
    return if (!isTablet()) {
        R.layout.custom_viedeo_detail_item
    } else {
        R.layout.custom_viedeo_detial_small
    }
}

// Checks whether the current episode has the given id
internal fun Context.isEpisodeOfType(episodeID: Int): Boolean {
    // Compares against the episode held by the application's playerDescriptionAdapter. The cast
    // expects the application class to be AndroidApplication; any other class throws
    // ClassCastException.
    return ((applicationContext as AndroidApplication)
        .playerDescriptionAdapter
        .episode
        .id == episodeID)
}

// Maps a position to a view mode depending on the number of entries in the list
internal fun resolveViewMode(sp: Int, stack: java.util.ArrayList<*>?): Int {
    var smartPosition = sp
    // Traced by list size: size 1 always gives 2. Size 2 maps sp 0 to 1, 1 to 2 and anything else
    // to 4. Size 3 returns sp unchanged. Size 0, size 4 or more, or a null list (the subject is
    // then null) gives 4.
    when (stack?.size) {
        1 ->
        {
            smartPosition = 2
        }
        2 ->
        {
            smartPosition = when (smartPosition) {
                0 -> 1
                1 -> 2
                else -> 4
            }
        }
        // Size 3 is the only case where the position passes through as given, negative or large
        // values included.
        3 -> return smartPosition
        else -> return 4
    }
    return smartPosition
}

// Maps an index depending on the number of entries in the list
internal fun normalizeIndex(activityList: ArrayList<*>?, index: Int): Int {
    var evtPosition = index
    // By size: 3 returns index unchanged; 2 maps 2 to 1 and every other value to 0; any other size
    // gives 0. Because of the !!, a null list throws NullPointerException instead of giving 0,
    // unlike resolveViewMode.
    when (activityList!!.size) {
        3 -> return evtPosition
        2 -> {
            evtPosition = when (evtPosition) {
                0 -> 0
                1 -> 0
                2 -> 1
                else -> 0
            }
        }
        else -> evtPosition = 0
    }
    return evtPosition
}

/**
 * Picks the separator by whether a '?' appears anywhere in the URL, e.g. ("a/b", "x", "1") gives
 * "a/b?x=1" and ("a/b?y=2", "x", "1") gives "a/b?y=2&x=1". Name and value are inserted as given;
 * buildRangeUrl encodes its values before they reach here.
 */
internal fun appendQueryParam(url: String, paramName: String, paramValue: String): String {
    return if (url.contains("?")) "$url&$paramName=$paramValue" else "$url?$paramName=$paramValue"
}

/**
 * Adds start and then end, each only when non-empty and not already present as a parameter. For
 * example, ("u?start=1", "5", "9") keeps start=1 and gives "u?start=1&end=9".
 */
internal fun appendRangeParams(url: String, start: String, end: String): String {
    var endpoint = url
    // The check looks for an existing "start=" query parameter, so one already present is kept.
    // "end" is checked only after "start" has been appended.
    if (start.isNotEmpty() && !Regex("[?&]start=").containsMatchIn(endpoint)) {
        endpoint = appendQueryParam(endpoint, "start", start)
    }
    if (end.isNotEmpty() && !Regex("[?&]end=").containsMatchIn(endpoint)) {
        endpoint = appendQueryParam(endpoint, "end", end)
    }
    return endpoint

}

internal fun extractVideoId(url: String): String {
    val regex = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"
    var videoId = ""

    val compiledPattern = Pattern.compile(regex)

    val matcher = compiledPattern.matcher(url)

    // Only the first match is used; with no match the empty string is returned.
    if (matcher.find()) {
        return matcher.group()
    }

    return videoId
}

/**
 * Treats the input as UTC. Every 'Z' is removed, and the rest is parsed as an ISO local date-time,
 * shifted to Asia/Tokyo and given a fixed +09:00 suffix. For example, 20:30:00Z on one day becomes
 * 05:30:00+09:00 on the next day.
 */
internal fun convertToJstTimestamp(isoDate: String?): String {
    var jstTimestamp = ""
    // Null or empty input returns "" without parsing.
    if (isoDate != null && isoDate.isNotEmpty()) {
        try {
            val localDateTime = LocalDateTime.parse(
                isoDate.replace("Z",""),
                DateTimeFormatter.ISO_LOCAL_DATE_TIME
            )
            // Tokyo has no daylight saving, so the hand-written +09:00 suffix always matches the
            // shifted time.
            val utcDateTime = ZonedDateTime.of(localDateTime, ZoneId.of("UTC"))
            val jstDateTime = utcDateTime.withZoneSameInstant(ZoneId.of("Asia/Tokyo"))
            // ISO_LOCAL_DATE_TIME prints only the local date and time and drops the zone, which is
            // why the offset is appended by hand. Seconds are always printed; fractional seconds
            // only when non-zero.
            val format = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(jstDateTime)
            jstTimestamp = "$format+09:00"
        } catch (e: DateTimeParseException) {
            // Input with a numeric offset such as "+09:00", or any other text the parser rejects,
            // ends here. The message goes to standard output and "" is returned.
            val message = e.message
            print(message)
        }
    }
    return jstTimestamp
}

/**
 * A null baseUrl becomes "". A null, empty or unparsable start or end becomes "" and is then
 * skipped by appendRangeParams. Valid timestamps are percent-encoded, so '+' and ':' reach the
 * query intact.
 */
internal fun buildRangeUrl(baseUrl: String?, start: String?, end: String?): String {
    val endpoint = baseUrl ?: ""
    val startTime = Uri.encode(convertToJstTimestamp(start))
    val endTime = Uri.encode(convertToJstTimestamp(end))
    return appendRangeParams(endpoint, startTime, endTime)

}

/**
 * Used for the media-button PLAY key. It rewinds only when the player has ended, so a paused
 * player resumes where it stopped.
 */
private fun startPlayer(player: Player) {
    // 4: playback has ended, start again from the beginning
    if (player.playbackState == 4) {
        player.seekTo(0L)
    }
    player.play()
}

/**
 * Used for the PLAY_PAUSE and headset-hook keys. After an ended player is rewound, isPlaying is
 * false, so the toggle starts playback instead of pausing.
 */
private fun togglePlayer(player: Player) {
    // 4: playback has ended, start again from the beginning
    if (player.playbackState == 4) {
        player.seekTo(0L)
    }
    if (player.isPlaying) {
        player.pause()
    } else {
        player.play()
    }
}

// Clears the login state and lets the top list screen update itself
private fun refreshActivityState(context: Context) {
    // Called by showUserStatusDialog before each dialog. The as? cast yields null for any other
    // context, so only a TopListActivity receiver is notified.
    context.clearLoginState()
    (context as? TopListActivity)?.onLoginStateCleared()
}

/**
 * Reads the current configuration's orientation. An undefined orientation makes both isPortrait
 * and isLandscape return false.
 */
internal fun Context.isPortrait(): Boolean {
    return this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

internal fun Context.isLandscape(): Boolean {
    return this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * getChildAt takes an index among the currently attached child views, not an adapter position, and
 * returns null when out of range. A row that is not a LinearLayout, or whose first child is not a
 * RecyclerView, is left alone.
 */
private fun notifyNestedAdapter(position: Int, recyclerView: RecyclerView) {
    // A row is a LinearLayout whose first child is a nested RecyclerView
    val viewGroup = recyclerView.getChildAt(position)

    if (viewGroup is LinearLayout) {
        val viewItem = viewGroup.getChildAt( 0)
        if (viewItem is RecyclerView) {
            viewItem.adapter?.notifyDataSetChanged()
        }
    }
}

/**
 * Opens the system details screen for this app through the URI "package:" plus packageName.
 * startActivity is not wrapped, so a missing handler throws ActivityNotFoundException out of this
 * function.
 */
internal fun Context.openAppSettings(){
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts(
            "package",
            packageName,
            null
        )
        intent.data = uri
        startActivity(intent)

}

/**
 * Commits a separate remove transaction for each fragment. commit only schedules the transaction,
 * so the removals happen later on the main thread. Calling this after the host's state is saved
 * makes commit throw IllegalStateException.
 */
internal fun FragmentManager.removeAllFragments() {
    logInfoMessage("fragmentManager = $this", fragments.size)
    fragments.forEach {
        logInfoMessage(it)
        beginTransaction().remove(it).commit()
    }
}

//Function to handle media session
internal fun AndroidApplication.attachMediaSession(mPlayer: Player){
    // Creates the shared MediaSessionCompat once, reuses it on later calls and activates it. An
    // IllegalArgumentException from creating or activating it is only logged; the later ?. calls
    // then do nothing if no session exists.
    try {
        if (AndroidApplication.mediaSession == null) {
            AndroidApplication.mediaSession = MediaSessionCompat(
                this,
                "mediaSession"
            )
        }
        AndroidApplication.mediaSession!!.isActive = true
    } catch (e: IllegalArgumentException) {
        logErrorMessage("initPlayNotificationController $e")
    }
    // Each call replaces the session callback, so button events go to the player passed in the
    // latest call.
    AndroidApplication.mediaSession?.setCallback(object  :
        MediaSessionCompat.Callback() {
        override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
            // From API 33 the typed getParcelableExtra overload is used; older releases only have
            // the untyped one.
            val evt = Build.VERSION.SDK_INT.let {
                if (it >= 33) mediaButtonEvent?.getParcelableExtra(
                    Intent.EXTRA_KEY_EVENT,
                    KeyEvent::class.java
                )
                else mediaButtonEvent?.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            }
            // Each handled key acts only on ACTION_UP, so one press triggers one action. The
            // matching ACTION_DOWN still returns true and is consumed. Unhandled keys, and a null
            // event, go to the superclass.
            when (evt?.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    -> {
                    // evt is non-null here because its keyCode matched.
                    if (evt!!.action == KeyEvent.ACTION_UP) {
                        togglePlayer(mPlayer) // play, pause controller
                    }
                }
                KeyEvent.KEYCODE_MEDIA_PLAY
                    -> {
                    if (evt!!.action == KeyEvent.ACTION_UP) {
                        // app button PLAY
                        startPlayer(mPlayer)
                    }
                }
                // PAUSE pauses the raw player directly and never rewinds.
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (evt!!.action == KeyEvent.ACTION_UP) {
                        // app button PAUSE
                        mPlayer.pause()
                    }
                }
                // The headset hook toggles exactly like PLAY_PAUSE.
                KeyEvent.KEYCODE_HEADSETHOOK -> {
                    if (evt!!.action == KeyEvent.ACTION_UP) {
                        togglePlayer(mPlayer)
                    }
                }
                else
                    -> return super.onMediaButtonEvent(mediaButtonEvent)
            }
            // Returning true tells the session the event was handled, so no default handling runs.
            return true
        }
    })

    // Captured once, so the overrides below keep using this episode object even if the adapter
    // later holds another one.
    val episodeView = playerDescriptionAdapter.episode
    // Only a logged-in user with an available episode gets the session token and the wrapped
    // player handed to database. Otherwise the callback above is the only wiring.
    if (isLoggedIn() &&
        episodeView.isAvailable()
    ) {
        // The compat token's underlying token is cast to the framework MediaSession.Token before
        // it is handed to database.
        AndroidApplication.mediaSession?.sessionToken?.let { database.setMediaSessionToken(it.token as MediaSession.Token) }
        // Wraps the raw player so controls routed through database go through these overrides. The
        // button callback above still calls mPlayer directly and does not pass through them.
        database.setPlayer(object : ForwardingPlayer(mPlayer){
            override fun isCommandAvailable(command: Int): Boolean {
                // Command 9 is always reported available, whatever the wrapped player says; every
                // other command defers to the wrapped player.
                return if (9 == command) {
                    true
                } else {
                    super.isCommandAvailable(command)
                }
            }

            override fun play() {
                logInfoMessage("Background: play")
                // When isStreamingWifiOnly() is true and isWifiConnected reports false, play does
                // nothing at all, and the overlay is not toggled either.
                if (isStreamingWifiOnly() && !isWifiConnected(this@attachMediaSession)) {
                    return
                }
                super.play()
                this@attachMediaSession.toggleOverlay()
            }

            // Live episodes seek normally. Otherwise, background playback asks
            // playerBackgroundManager for the previous item and foreground playback runs
            // onStopCallback. The overlay toggles in every case.
            override fun seekToPrevious() {
                logInfoMessage("seekToPrevious")
                if (episodeView.isLive) {
                    super.seekToPrevious()
                } else {
                    if (this@attachMediaSession.isInBackground) {
                        this@attachMediaSession.playerBackgroundManager.playPrev()
                    } else {
                        this@attachMediaSession.onStopCallback.invoke()
                    }
                }
                this@attachMediaSession.toggleOverlay()
            }

            // Unlike seekToPrevious, live episodes get no special case: background playback goes
            // to playNext and foreground playback runs onResumeCallback.
            override fun seekToNext() {
                logInfoMessage("seekToNext")
                if (this@attachMediaSession.isInBackground) {
                    this@attachMediaSession.playerBackgroundManager.playNext()
                } else {
                    this@attachMediaSession.onResumeCallback.invoke()
                }
                this@attachMediaSession.toggleOverlay()
            }

            override fun seekForward() {
                super.seekForward()
                this@attachMediaSession.toggleOverlay()
            }

            override fun seekBack() {
                super.seekBack()
                this@attachMediaSession.toggleOverlay()
            }

            override fun pause() {
                logInfoMessage("Background: pause")
                super.pause()
                this@attachMediaSession.toggleOverlay()
            }
        })
        // The next action is used only when isAutoContinuePlayable() is true and the episode is
        // not live, while the compact-view flag ignores isLive. For example, a live episode with
        // auto-continue gives false and true.
        database.setUseNextAction((if (isAutoContinuePlayable() && !episodeView.isLive) true else false))
        database.setUseNextActionInCompactView(isAutoContinuePlayable())
    }
}

/**
 * Opens the URL in a dark-themed tab with the title shown and sharing off, pinned to one browser
 * package. When that package cannot take the intent, the ActivityNotFoundException is logged and
 * func runs, so the caller can fall back.
 */
internal fun Context.openInCustomTab(url: String, func: () -> Unit = {}) {
    val customTabsIntent = CustomTabsIntent.Builder()
        .setShowTitle(true)
        .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
        .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        .build()
    try {
        customTabsIntent.intent.setPackage("com.android.chrome")
        customTabsIntent.launchUrl(this, Uri.parse(url))
    } catch (e: ActivityNotFoundException) {
        logErrorMessage(e)
        func()
    }
}

internal fun Context.cancelPlaybackNotification(){
    // as? yields null when the service is unavailable, which makes this a no-op. Only a
    // notification posted with id 1 and no tag is removed.
    val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    notificationManager?.cancel(1)
}

internal fun Any.fetchRemoteConfig(func: () -> Unit = {}, errorHandle: () -> Unit = {}) {
    val mFirebaseRemoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
    val configSettings = remoteConfigSettings {
        // Fetches are throttled to one per 720 seconds, i.e. 12 minutes; within that window
        // fetchAndActivate serves cached values.
        minimumFetchIntervalInSeconds = 720L
    }

    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_default)
    // On completion, exactly one callback runs: func on success, errorHandle on failure.
    // task.result is true only when newly fetched values were activated.
    mFirebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val updated = task.result
                mFirebaseRemoteConfig.logDebugMessage("Config params updated: $updated")
                val value = mFirebaseRemoteConfig.getString("top_menu_config")
                mFirebaseRemoteConfig.logInfoMessage("Fetch config", value)
                // Firebase.remoteConfig is the same default instance as mFirebaseRemoteConfig, so
                // this lists the keys of the activated config.
                val config = Firebase.remoteConfig.all
                mFirebaseRemoteConfig.logInfoMessage("Firebase Config KEYS",config.keys)
                func()
            } else {
                mFirebaseRemoteConfig.logErrorMessage("Fetch failed")
                errorHandle()
            }
        }
}

internal fun Activity.hideKeyboard() {
    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        view = View(this)
    }
    // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Uses this view's own window token, so it has an effect only while the view is attached to a
 * window.
 */
internal fun View.hideKeyboardFromView() {
    val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Rejects only a liveState of 1 or below, showing the not-available message. It skips the extra
 * liveState 4 check that checkEpisodePlayable makes.
 */
internal fun HostActivity.isEpisodeValid(episodeView: EpisodeView): Boolean {
    if (episodeView.liveState <= 1) {
        showMessageResId(R.string.dialogue_playlist_not_available)
        return false
    }
    return true
}

/**
 * Two gates: a liveState of 1 or below shows not-available and fails. A liveState of 4 fails
 * unless the user is logged in and isDvr() is true. Any other liveState above 1 passes.
 */
internal fun HostActivity.checkEpisodePlayable(episodeView: EpisodeView): Boolean {

    if (episodeView.liveState <= 1) {
        showMessageResId(R.string.dialogue_playlist_not_available)
        return false
    } else {
        val imageEnable = episodeView.isDvr()
        if (4 == episodeView.liveState && (!isLoggedIn() || !imageEnable)) {
            // Within the liveState 4 failure, an isDvr() episode (so the user is logged out) gets
            // a retry dialog whose retry runs updateTopListState. A non-isDvr() episode gets the
            // plain out-of-date message.
            if(imageEnable){
                val msgId = R.string.dialogue_playlist_outofdate2
                val btnRetry = R.string.btn_retry
                showRetryDialog(msgId, btnRetry) {
                    updateTopListState(this,episodeView)
                }
            }else{
                val msgId = R.string.dialogue_playlist_outofdate

                showMessageResId(msgId)
            }
            return false
        }
        return true
    }
}

/**
 * Only the active network is checked. It counts when it has a cellular, Wi-Fi, VPN or Ethernet
 * transport, so other transports return false. A transport being present is not tested for actual
 * internet reachability.
 */
internal fun isAnyNetworkConnected(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetwork
    val nc = connectivityManager.getNetworkCapabilities(activeNetwork)
    // No active network gives null capabilities and so false.
    return if (nc == null) {
        false
    } else when {
        nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
        nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}

/**
 * Only the active network is considered, so with Wi-Fi active and mobile data also up this returns
 * false.
 */
internal fun isMobileNetworkConnected(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val c = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val n = c.activeNetwork
    val nc = c.getNetworkCapabilities(n) ?: return false
    return nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
}

/**
 * Works like isMobileNetworkConnected, but for the Wi-Fi transport. The wrapped player's play()
 * uses it to block playback.
 */
internal fun isWifiConnected(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val c = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val n = c.activeNetwork
    val nc = c.getNetworkCapabilities(n) ?: return false
    return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
}

/**
 * Logs the screen through analyticsManager for any host. Only a TopListActivity also gets the
 * pending playback flag, program key and channel key set.
 */
private fun updateTopListState(hostActivity: HostActivity,episodeView: EpisodeView) {
    hostActivity.analyticsManager.trackScreen(hostActivity)

    if(hostActivity is TopListActivity){
        hostActivity.setPendingPlayback(true)
        hostActivity.setPendingProgram(episodeView.programKey)
        hostActivity.setPendingChannel(episodeView.channelKey)
    }
}

/*
 * The screens' other names for the status dialog, the URL opener and the tablet check, and the helpers above
 * called with their receiver as first argument.
 */
fun Context.showStatusDialog(checkUserStatus: Int, paying: Boolean, appSession: AppSession?) =
    showUserStatusDialog(checkUserStatus, paying, appSession)

/**
 * The extension above and this function would both compile to showStatusDialog(Context, ...) in
 * this file's class, so this one gets a distinct JVM name.
 */
@JvmName("showStatusDialogOf")
fun showStatusDialog(context: Context, checkUserStatus: Int, paying: Boolean, appSession: AppSession?) =
    context.showUserStatusDialog(checkUserStatus, paying, appSession)

/**
 * Like the other status-dialog aliases, this passes no action, so the OK button in the expired and
 * blocked dialogs only closes the dialog.
 */
fun Context.handleUserStatus(checkUserStatus: Int, paying: Boolean, appSession: AppSession?) =
    showUserStatusDialog(checkUserStatus, paying, appSession)

fun Context.showFollowSnackbar(checkUserStatus: Int, paying: Boolean, appSession: AppSession?) =
    showUserStatusDialog(checkUserStatus, paying, appSession)

fun showFollowStatus(context: Context, checkUserStatus: Int, paying: Boolean, appSession: AppSession?) =
    context.showUserStatusDialog(checkUserStatus, paying, appSession)

/**
 * Both aliases open without FLAG_ACTIVITY_NEW_TASK, since isOpenNewTak keeps its default of false.
 */
fun Context.openExternalUrl(url: String) = openUrl(url)

fun Context.openInBrowser(url: String) = openUrl(url)

/**
 * isPhone is simply the negation of the isTablet resource.
 */
fun isPhone(context: Context) = !context.isTablet()

/** True while any network is connected (the player screen's name for !isOffline). */
fun Fragment.isOnlineMode() = !isOffline(context)

/**
 * Same clash as showStatusDialogOf: this and Context.isTablet would both compile to
 * isTablet(Context).
 */
@JvmName("isTabletOf")
fun isTablet(context: Context) = context.isTablet()

/**
 * Renamed on the JVM for the same reason as isTabletOf.
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

/** Redraws the list's rows after a download or follow change (refreshRecyclerItems from the top). */
fun Context.notifyDownloadChanged(recyclerView: RecyclerView?) = refreshRecyclerItems(recyclerView)

/**
 * Same as notifyDownloadChanged: evtPosition stays 0, so on tablets no row goes through the outer
 * adapter's notifyItemChanged.
 */
fun Context.notifyChanged(recyclerView: RecyclerView?) = refreshRecyclerItems(recyclerView)

/** Runs successBlock; if it throws, the error is logged and fallbackBlock runs instead. */
fun Any.runWithFallback(successBlock: () -> Unit, fallbackBlock: () -> Unit = {}) {
    // Only Exception subclasses are caught, so an Error from successBlock propagates and
    // fallbackBlock does not run. An exception thrown by fallbackBlock itself escapes.
    try {
        successBlock()
    } catch (e: Exception) {
        logErrorMessage("runWithFallback", e)
        fallbackBlock()
    }
}

/**
 * Same as openInCustomTab: func runs only when the pinned browser package cannot handle the tab.
 */
fun Context.openExternalLink(url: String, func: () -> Unit = {}) = openInCustomTab(url, func)
