/*
 * Holds process-wide playback state and starts the app's SDKs. onCreate records the singleton and
 * preferences, points Firestore and the chat API at the configured server, runs injection and SDK
 * setup, then ties process start and stop to onAppForeground and onAppBackground. All screens
 * share one ExoPlayer from playerHolder: getPlayer prepares it only when the episode id differs
 * from playerDescriptionAdapter.selectedIndex, and onPlayerLeave resets that index to the -1
 * sentinel. The companion's media session is released by releaseSession and onPlayerLeave, while
 * releasePlayer unhooks the player from the notification manager exposed as database.
 */
package jp.co.fendevo.webapi.v4

import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerNotificationManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.v4.media.session.MediaSessionCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.component.AppModule
import app.component.DaggerAppComponent
import app.component.FragmentInjector
import app.download.DownloadController
import app.download.DownloadTracker
import app.ui.SingleLiveEvent
import com.amplifyframework.AmplifyException
import com.amplifyframework.api.aws.AWSApiPlugin
import com.amplifyframework.api.aws.OkHttpConfigurator
import com.amplifyframework.core.Amplify
import com.appsflyer.AppsFlyerLib
import com.google.firebase.firestore.FirebaseFirestore
import environment.EnvironmentRegistry
import okhttp3.HttpUrl.Companion.toHttpUrl
import io.karte.android.KarteApp
import io.karte.android.tracking.TrackingConfig
import jp.co.fendevo.webapi.v4.core.extension.attachMediaSession
import jp.co.fendevo.webapi.v4.core.extension.cancelPlaybackNotification
import jp.co.fendevo.webapi.v4.core.extension.getResumePosition
import jp.co.fendevo.webapi.v4.core.extension.isAutoPlayWhenStart
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.logDebug
import jp.co.fendevo.webapi.v4.core.extension.logEpisodeEvent
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.logVideoViewedEvent
import jp.co.fendevo.webapi.v4.core.extension.saveResumePosition
import jp.co.fendevo.webapi.v4.core.extension.sendAnalyticsEvent
import jp.co.fendevo.webapi.v4.core.extension.sendAnalyticsEventWithParams
import jp.co.fendevo.webapi.v4.core.extension.setShouldShowWarning
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.detail.PlaybackNavigator
import jp.co.fendevo.webapi.v4.features.detail.PlayerNotificationAdapter
import jp.co.fendevo.webapi.v4.features.detail.PlayerSessionManager
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import kotlin.LazyThreadSafetyMode

open class AndroidApplication : Application(), LifecycleObserver {

        /**
         * Starts with a posted true; toggleOverlay inverts whatever value it holds at the time.
         */
        val overlayState: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>().apply { postValue(true) }

        /**
         * Built on the first read of database, with the default synchronized lazy, so racing
         * threads still build one notification. It reads playerDescriptionAdapter, so that
         * lateinit field must be set before database is first read.
         */
        private val databaseLazy by lazy { createDatabase(this) }
        /**
         * LazyThreadSafetyMode.NONE uses no locking, so the first read must happen on one thread;
         * onCreate makes it on the main thread through initDependencies.
         */
        private val componentLazy by lazy(LazyThreadSafetyMode.NONE) { createComponent(this) }

        val database: PlayerNotificationManager
                get() = databaseLazy

        val component: FragmentInjector
                get() = componentLazy

        /**
         * Re-read from the adapter on each access, so it follows whatever episode getPlayer or
         * onPlayerLeave last left there.
         */
        val currentEpisode
                get() = playerDescriptionAdapter.episode

        /**
         * Null when downloadUtil has no tracker, so callers must handle a missing tracker.
         */
        val downloadManager: DownloadTracker?
                get() = downloadUtil.getDownloadTracker()

        override fun onCreate() {
                super.onCreate()

                // Assigned first, so instance is non-null for the rest of onCreate and from then
                // on.
                instance = this
                preferences = PreferenceManager.getDefaultSharedPreferences(this)
                // The Firebase app (analytics, remote config) from the options in res/values/firebase_config.xml.
                com.google.firebase.FirebaseApp.initializeApp(this)
                // Firestore (the feedback store) at the server a plain-http base URL setting names, as at an emulator host.
                java.net.URL(EnvironmentRegistry.getBaseUrl()).takeIf { it.protocol == "http" }
                        ?.let { FirebaseFirestore.getInstance().useEmulator(it.host, if (it.port > 0) it.port else it.defaultPort) }
                // The first read of component, which builds it. This runs before the SDK, chat and
                // notification setup below.
                initDependencies()
                initNoop()
                initExternalSdk()

                initAmplify()

                createNotificationChannel2()

                // The tracking endpoint is the base URL setting followed by karte/track, read once
                // at startup.
                KarteApp.setup(this, "YOUR_API_KEY", TrackingConfig(EnvironmentRegistry.getBaseUrl() + "karte/track"))

                initAppsFlyer()

                // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP
                // shortly after the last one stops, so switching between activities does not count
                // as backgrounding.
                ProcessLifecycleOwner.get().lifecycle.addObserver(
                        object : LifecycleEventObserver {
                                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                                        when (event) {
                                                Lifecycle.Event.ON_START -> onAppForeground()
                                                Lifecycle.Event.ON_STOP -> onAppBackground()
                                                else -> {}
                                        }
                                }
                        })
        }

        /**
         * Each caught failure kind is only logged, so startup goes on even if the chat API was not
         * configured.
         */
        private fun initAmplify() {
                try {
                        // The chat API (res/raw/amplifyconfiguration.json) sits at the base URL setting; the
                        // real-time socket's address, built from the endpoint, names no port.
                        val toServer = OkHttpConfigurator { client ->
                                client.addInterceptor { chain ->
                                        val base = EnvironmentRegistry.getBaseUrl().toHttpUrl()
                                        val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                                        chain.proceed(chain.request().newBuilder().url(url).build())
                                }
                        }
                        // The same configurator serves the HTTP client and the WebSocket upgrade
                        // client of the API named chat, so both its requests and its socket
                        // upgrades are redirected.
                        Amplify.addPlugin(AWSApiPlugin.builder().configureClient("chat", toServer)
                                .configureWebSocketUpgradeClient("chat", toServer).build())
                        // Comes after addPlugin, since configure uses the plugins already added.
                        Amplify.configure(applicationContext)

                        logInfoMessage("MyAmplifyApp", "Initialized Amplify");
                } catch (error: AmplifyException) {
                        logErrorMessage("MyAmplifyApp", "Could not initialize Amplify", error);
                } catch (error: IllegalStateException) {
                        logErrorMessage("MyAmplifyApp", error)
                } catch (error: ExceptionInInitializerError) {
                        logErrorMessage("MyAmplifyApp", error)
                }
        }

        private fun initAppsFlyer() {
                val conversionListener = AttributionListener()
                // init registers the key and the conversion listener; it must come before start,
                // which begins tracking for this launch.
                AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this)
                AppsFlyerLib.getInstance().start(this)
        }

        override fun onTerminate() {
                // Logs the leave and saves the resume position before the framework teardown.
                onPlayerLeave()
                super.onTerminate()
        }

        /**
         * When the id matches selectedIndex, the player is returned untouched. Otherwise the
         * episode is recorded, media is prepared and play state is set. Example: with
         * selectedIndex 7, a source with id 7 gets the current player as it is, while id 8 loads
         * new media and seeks.
         */
        fun getPlayer(source: EpisodeView, isOffline: Boolean = false): ExoPlayer {
                when (isNewEpisode(source)) {
                        true -> {
                                playerDescriptionAdapter.episode = source
                                playerDescriptionAdapter.selectedIndex = source.id
                                when (isOffline) {
                                        // Offline plays the stored download by episode id; online
                                        // streams source.streamingUrl.
                                        true -> playerHolder.prepareDownload(source.id)
                                        false -> playerHolder.prepareStream(source.streamingUrl)
                                }
                                ensurePlayerSetup()
                                // Live episodes always start at once. Others follow the auto-play
                                // setting and seek to the position saved for their id.
                                if (source.isLive) {
                                        playerHolder.player.setPlayWhenReady(true)
                                } else {
                                        playerHolder.player.setPlayWhenReady(isAutoPlayWhenStart())
                                        playerHolder.player.seekTo(
                                                getResumePosition(source.id)
                                        )
                                }
                        }
                        else -> {
                        }
                }

                return playerHolder.player
        }

        /**
         * Builds the component with an AppModule that wraps this application.
         */
        private fun createComponent(application: AndroidApplication) =
                DaggerAppComponent.builder().setAppModule(AppModule(application)).build()

        private fun createDatabase(application: AndroidApplication) =
                application.playerDescriptionAdapter.buildNotification()

        private fun initNoop() {}

        private fun initDependencies() {
                component.injectApplication(this)
        }

        private fun initExternalSdk() {
                adsdk.AdSdk.initialize(applicationContext, NoOpInitListener())
        }

        /**
         * These lateinit fields are read by getPlayer, background handling and the release
         * methods; any read before assignment throws UninitializedPropertyAccessException.
         */
        lateinit var playerHolder: PlayerSessionManager
        lateinit var playerDescriptionAdapter: PlayerNotificationAdapter
        lateinit var playerBackgroundManager: PlaybackNavigator
        private fun createNotificationChannel2() {
                // NotificationChannel exists only from API 26 (O); below that, notifications need
                // no channel.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return

                val channelName = getString(R.string.notification_playback_channel_name)
                val notificationChannelId = "PLAYBACK_NOTIFICATION_CHANNEL_ID"
                val importance = NotificationManager.IMPORTANCE_MIN

                val notificationChannel =
                        NotificationChannel(notificationChannelId, channelName, importance)

                val notificationManager2 =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Creating a channel whose id already exists leaves its importance unchanged, so
                // running this on every launch keeps any change the user made.
                notificationManager2.createNotificationChannel(notificationChannel)
        }

        /**
         * Backs downloadManager and cancelDownloads.
         */
        lateinit var downloadUtil: DownloadController
        var title: String? = null
        /**
         * True from onAppBackground until the next onAppForeground.
         */
        var isInBackground = false
        var isCastEnabled = false
        var isBackgroundAllowed = false

        /**
         * Both default to no-op lambdas until a caller assigns others.
         */
        var onStopCallback: () -> Unit = {}

        var onResumeCallback: () -> Unit = {}

        var isAudioOnly = false
        var isAutoNext = false
        var isInterrupted = false
        /**
         * One-shot flag, read and cleared by sendAutoNextEvent.
         */
        var autoNextPending = false
        var sortOrder = "desc"
        var isAutoPlay = true

        fun ensurePlayerSetup() {
                // -1 is the value onPlayerLeave leaves behind; while it holds, no media session is
                // attached.
                if (playerDescriptionAdapter.selectedIndex != -1) {
                        attachMediaSession(playerHolder.player)
                }
        }

        fun isNewEpisode(source: EpisodeView): Boolean {
                // After resetQueue sets 0, an episode with id 0 counts as not new, so getPlayer
                // skips preparing it.
                return playerDescriptionAdapter.selectedIndex != source.id.toInt()
        }

        /**
         * Sets the background flag and warning, sends events, then decides whether playback may
         * continue. Only while in the background is the background manager's listener attached to
         * the player.
         */
        fun onAppBackground() {
                logDebug("----- App in background ----- Picture")
                isInBackground = true
                setShouldShowWarning(true)

                logEvent("app_background")
                sendAnalyticsEvent("native_app_background")

                var player = playerHolder.player
                when (player.isLoggedIn()) {
                        true -> {
                                // A logged-in player keeps going in the background. Only the
                                // audio-only case on API levels above 33 calls play().
                                if (isAudioOnly && android.os.Build.VERSION.SDK_INT > 33) {
                                        player.play()
                                }
                        }
                        false -> {
                                // releasePlayer unhooks the notification before the pause.
                                releasePlayer()
                                player.pause()
                        }
                }

                // A second gate: even a logged-in player is released and paused when
                // canPlayInBackground says no.
                if (!TopListActivity().canPlayInBackground(applicationContext)) {
                        releasePlayer()
                        player.pause()
                }

                // isPlaying is read after the pauses above, so the background handler runs only if
                // playback is still going.
                pauseIfPlaying(player.isPlaying)

                player.logEpisodeEvent("play_video_background", currentEpisode)

                // Paired with removeListener in onAppForeground, so playerListener stays attached
                // only while the app is in the background.
                player.addListener(playerBackgroundManager.playerListener)
        }

        fun onAppForeground() {
                logDebug("----- App in foreground ----- Picture")

                isInBackground = false

                sendAnalyticsEvent("native_app_foreground")

                var player = playerHolder.player

                // Attaches the media session again on each return to the foreground.
                ensurePlayerSetup()

                // Nothing is resumed for a logged-in player; otherwise play() is called only for live
                // episodes.
                when (player.isLoggedIn()) {
                        true -> {}
                        false -> {
                                if (currentEpisode.isLive) {
                                        player.play()
                                }
                        }
                }

                // ExoPlayer ignores the removal of a listener that was never added, so a
                // foreground event with no earlier background event is harmless.
                player.removeListener(playerBackgroundManager.playerListener)
        }

        private fun pauseIfPlaying(isPlaying: Boolean) {
                // Only a playing player is handed to playerBackgroundManager.onBackgroundPlay; a
                // paused one is left alone.
                if (isPlaying) {
                        playerBackgroundManager.onBackgroundPlay()
                }
        }

        fun toggleOverlay() {
                // The !! throws NullPointerException if the value is null.
                overlayState.run { setValue(!value!!) }
        }

        fun stopAndReleasePlayer() {
                // The position is saved first, while the player still holds it, under the current
                // episode id.
                saveResumePosition(
                        playerDescriptionAdapter.episode.id,
                        playerHolder.player
                )
                playerHolder.player.setPlayWhenReady(false)
                // Speed 1.0 and pitch 1.0, so a changed rate does not carry over into the next
                // media.
                playerHolder.player.setPlaybackParameters(PlaybackParameters(1.0f, 1.0f))
                releasePlayer()
                playerHolder.player.stop()
        }

        fun resetQueue() {
                // 0 differs from the sentinel -1, so ensurePlayerSetup attaches the media session
                // again after this.
                playerDescriptionAdapter.selectedIndex = 0
        }

        fun sendAutoNextEvent() {
                // The flag is cleared before sending, so each time it is set yields at most one
                // event.
                if (!autoNextPending) return

                autoNextPending = false
                currentEpisode.run {
                        // The event goes out twice: to analytics with id, episode and program as
                        // strings, and through logEpisodeEvent with the whole episode.
                        this@AndroidApplication.sendAnalyticsEventWithParams(
                                "play_video_autonext",
                                params = mapOf(
                                        "episode_id" to id.toString(),
                                        "episode" to episodeName.toString(),
                                        "program" to programName.toString(),
                                )
                        )
                        this@AndroidApplication.logEpisodeEvent("play_video_autonext", this)
                }
        }

        fun releaseSession(shouldRelease: Boolean = false) {
                // With the default false nothing happens, so callers must pass true.
                if (shouldRelease) {
                        // Inside run the receiver is the player, so pause() pauses it, while
                        // releasePlayer and mediaSession resolve to this application and its
                        // companion.
                        playerHolder.player.run {
                                releasePlayer()
                                mediaSession?.release()
                                // Nulled after release, so later ?. calls skip the released
                                // session.
                                mediaSession = null
                                pause()
                        }
                }
        }

        fun releasePlayer() {
                // Hands null to the notification manager so it stops following the player, then
                // cancels the playback notification on its own.
                database.setPlayer(null)
                cancelPlaybackNotification()
        }

        fun cancelDownloads() {
                // With no tracker nothing is removed, but the log line is still written.
                downloadUtil.getDownloadTracker()?.removeIncompleteDownloads()
                logInfoMessage("stopDownloads")
        }

        fun onPlayerLeave() {
                // The event and the save both read the episode id, so they run before the reset
                // below changes it.
                currentEpisode.run {
                        this@AndroidApplication.logVideoViewedEvent(
                                baseContext,
                                if (isLive) "live_leave" else "video_leave",
                                id,
                                programId
                        )
                        // A resume position is stored only when the episode is available.
                        if (isAvailable()) {
                                this@AndroidApplication.saveResumePosition(
                                        playerDescriptionAdapter.episode.id,
                                        playerHolder.player
                                )
                        }
                }

                releasePlayer()
                playerHolder.player.stop()
                // Sentinel checked by ensurePlayerSetup. The next getPlayer call sees any episode
                // whose id is not -1 as new.
                playerDescriptionAdapter.selectedIndex = -1
                // The adapter keeps the same episode object, now with id 0, so currentEpisode
                // stays non-null after a leave.
                playerDescriptionAdapter.episode.id = 0
                // The shared session is released here; ensurePlayerSetup attaches a new one only
                // after getPlayer has set a real index.
                mediaSession?.release()
                mediaSession = null
        }

        companion object {
                /**
                 * Set in onCreate; the private setter lets only this class assign it, and it is
                 * null before onCreate runs.
                 */
                var instance: AndroidApplication? = null
                        private set
                /**
                 * One session shared by the whole process; releaseSession and onPlayerLeave
                 * release it and set it to null.
                 */
                var mediaSession: MediaSessionCompat? = null
                /**
                 * Assigned in onCreate; reading it before then throws
                 * UninitializedPropertyAccessException.
                 */
                lateinit var preferences: SharedPreferences
        }
}
