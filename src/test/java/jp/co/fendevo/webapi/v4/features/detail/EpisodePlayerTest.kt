/*
 * Runs the app's episode player end to end under Robolectric against the test server's HLS stream.
 * Each test opens TopListActivity in one of four ways: a deep-link intent, a push notification's
 * saved intent, a direct open call, or the downloads list. It then waits for the
 * EpisodeDetailsFragment in the player container and checks the one shared player kept by the
 * application's player holder. Playback and downloads take real time, while Robolectric's main
 * looper moves only when told, so every wait goes through waitFor, which advances the looper and
 * sleeps in 20 ms steps. A silent MP3 decoder is registered before each test so the player can
 * decode the stream. Helpers for login, taps, frame drawing, text collection and the download
 * service support the follow, speed, mini-player, background, analytics, live and download flows.
 */
package jp.co.fendevo.webapi.v4.features.detail

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.fendevo.webapi.v4.features.mypage.DownloadListFragment
import com.mux.stats.sdk.core.StatsMessage
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.extension.setBackgroundStatus
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.getResumePosition
import jp.co.fendevo.webapi.v4.core.extension.isAutoContinuePlayback
import jp.co.fendevo.webapi.v4.core.platform.BondFirebaseMessagingService
import jp.co.fendevo.webapi.v4.core.platform.OnClearFromRecentService
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.download.EpisodeDownloadService
import jp.co.fendevo.webapi.v4.features.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import app.ui.AppStatus
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.repo.CarrierRepository

/**
 * The episode player, opened as the app opens it (the deep link TopListActivity routes), against the stand-in server
 * and its silent-MP3 HLS stream.
 */
@RunWith(RobolectricTestRunner::class)
class EpisodePlayerTest : StandInTest() {

    /** An audio/mpeg decoder for Robolectric's MediaCodec: each MP3 frame decodes to 1152 samples of 16-bit silence. */
    @Before
    fun registerMp3Decoder() {
        // Only the MIME type is set, so this codec matches any audio/mpeg track whatever its
        // sample rate or channel count.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_MPEG) }
        // Media3 looks up decoders through MediaCodecList, so the codec has to be listed there as
        // well as registered as a decoder below.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()
            ).build()
        )
        // CodecConfig(8192, 8192) sets the input and output buffer sizes. Moving the input
        // position to its limit marks the whole access unit as consumed. The 2304 zero bytes are
        // 1152 samples at 2 bytes each, one frame's worth.
        ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output ->
            input.position(input.limit())
            output.put(ByteArray(2304))
        })
        // MediaCodecUtil caches decoder queries per process, so a result cached before this codec
        // existed would hide it.
        MediaCodecUtil.clearDecoderInfoCache()
    }

    /**
     * Returns whether done() holds, trying up to 1000 times with 20 ms of looper time and 20 ms of
     * real time per try, so at most about 20 s. done() is checked once more after the loop, so the
     * result reflects the final state even when the count runs out.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        // Counted, not timed: Robolectric's clock moves with the looper, and downloads take real time.
        var left = 1000
        // The post-decrement lets the body run exactly 1000 times when done() never becomes true.
        while (!done() && left-- > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives loader, decoder and network threads time to progress between
            // looper steps.
            Thread.sleep(20)
        }
        return done()
    }

    /**
     * setup() takes the activity through create, start and resume, so the deep link is handled
     * before the wait for the screen begins.
     */
    private fun open(episodeId: Int): EpisodeDetailsFragment =
        screenOf(Robolectric.buildActivity(TopListActivity::class.java, link(episodeId)).setup().get())

    /**
     * Builds an ACTION_VIEW intent for the app's open URI, with the given number as its episode_id
     * query parameter.
     */
    private fun link(episodeId: Int) = Intent(Intent.ACTION_VIEW, Uri.parse("bod-app://open?episode_id=$episodeId"))

    /** The episode screen, once the linked episode's detail is read and it opens. */
    private fun screenOf(activity: TopListActivity): EpisodeDetailsFragment {
        // A lambda, so each poll reads the fragment manager again. The safe cast gives null while
        // the container is empty or holds some other fragment.
        val screen = { activity.supportFragmentManager.findFragmentById(R.id.player_container) as? EpisodeDetailsFragment }
        assertTrue(waitFor { screen()?.view != null })
        // The !! cannot fail here: waitFor returned true only once screen() was non-null with a
        // view.
        return screen()!!
    }

    /**
     * Drawing into this one-pixel canvas runs the draw pass, and the animations driven by it,
     * without needing real pixels. tap and drawFrames share it.
     */
    private val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    /** The window drawn frame by frame as the clock moves (the episode screen's motion runs as it is drawn). */
    private fun drawFrames(window: View, count: Int) = repeat(count) {
        // Each frame is 20 ms on both clocks, so a count of 50 covers about one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
        window.draw(frame)
    }

    /** A finger's tap: down and up at the centre of what can be seen of the view, once it is scrolled to and seen. */
    private fun tap(view: View) {
        // Receives the part of the view that is visible, in window coordinates; its centre is
        // where the touch lands.
        val seen = Rect()
        assertTrue(waitFor {
            view.rootView.draw(frame)
            // The true argument asks the ancestors to scroll the whole view into sight at once
            // rather than animating. Drawing the root first lets any pending layout and motion
            // settle before visibility is checked.
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            view.getGlobalVisibleRect(seen) && !seen.isEmpty
        })
        // Both events share one down time. The up comes 50 ms later, well inside the long-press
        // timeout, so it reads as a tap.
        val time = SystemClock.uptimeMillis()
        // Dispatching from the root, rather than calling performClick, sends the touch through
        // every parent's touch handling. Overlays and intercepting parents such as MotionLayout
        // therefore decide the outcome as they would for a finger.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0))
        // A View runs its click after ACTION_UP by posting it, so the looper is idled to deliver
        // it before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the text of the TextView with this resource id. Gives null while the fragment has no
     * view or the id is not found in it.
     */
    private fun EpisodeDetailsFragment.title() = view?.findViewById<TextView>(2131362134)?.text?.toString()

    /**
     * Collects, depth first in child order, the text of every TextView in the tree, buttons and
     * edit fields included. Only attached children are seen, so a RecyclerView contributes just
     * the rows it has laid out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A getter, so each use reads the holder again instead of keeping a player object from an
     * earlier read.
     */
    private val player get() = AndroidApplication.instance!!.playerHolder.player

    @Test
    fun deepLinkOpensTheEpisodeWithItsTitleAndLineup() {
        val fragment = open(1003)
        assertTrue(waitFor { fragment.title() == "Morning headlines: election day" })
        val lineup = fragment.requireView().findViewById<RecyclerView>(R.id.lineup)
        assertTrue(waitFor { (lineup.adapter?.itemCount ?: 0) > 0 })
        // measure(0, 0) is UNSPECIFIED in both directions. The layout at 1080 by 2000 then makes
        // the RecyclerView create and bind its rows as child views, which texts can read.
        lineup.measure(0, 0)
        lineup.layout(0, 0, 1080, 2000)
        assertTrue(texts(lineup).contains("Morning headlines: election day"))
    }

    // A push message's notification, tapped: the launcher opens with the message's link.
    @Test
    fun anEpisodeOpenedByAPushTapShowsTheAutoNextSwitchWhichATapTurnsOff() {
        // The gcm.n.* keys are the notification fields that RemoteMessage reads. The link asks for
        // episode 1001.
        val message = bundleOf("google.message_id" to "m-1", "gcm.n.e" to "1", "gcm.n.link" to "bod-app://open?episode_id=1001")
        Robolectric.buildService(BondFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(message))
        // single() fails unless the message produced exactly one notification.
        val notification = shadowOf(AndroidApplication.instance!!.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The intent wrapped in the notification's PendingIntent, which is what tapping it would
        // launch.
        val tapped = shadowOf(notification.contentIntent).savedIntent
        val screen = screenOf(Robolectric.buildActivity(TopListActivity::class.java, tapped).setup().get())
        assertTrue(screen.isAutoContinuePlayback())
        tap(screen.requireView().findViewById(2131361897))
        assertFalse(screen.isAutoContinuePlayback())
    }

    // Logged out, Follow opens the login; back from it (the follow goes on), the controller's Pause and Play are tapped.
    @Test
    fun afterALoginFromFollowTheControllersPauseAndPlayAreTapped() {
        // The controller is kept so the test can drive this activity's lifecycle around the login.
        val main = Robolectric.buildActivity(TopListActivity::class.java, link(1001)).setup()
        val screen = screenOf(main.get())
        // Playback must already be under way before Follow is tapped, so the later pause and play
        // act on a playing episode.
        assertTrue(waitFor { player.isPlaying })
        tap(screen.requireView().findViewById(2131362238))
        // Pausing and stopping the activity puts it in the state it would be in with the login
        // screen over it.
        main.pause().stop()
        // The next intent the activity started, taken from the shadow's queue, so the login screen
        // gets whatever extras the app put in.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.user_id).setText("user1")
        login.findViewById<EditText>(R.id.password).setText("pass1")
        login.findViewById<View>(R.id.login_button).performClick()
        // The login screen finishing is taken as the sign that the login went through.
        assertTrue(waitFor { login.isFinishing })
        main.restart().resume()
        // The follow goes on: the screen reads its episode again (its progress dialog up till then), plays, binds its lists.
        val window = main.get().window.decorView
        // Drawing on each poll keeps draw-driven work moving while waiting for the progress dialog
        // to go and playback to resume.
        assertTrue(waitFor { window.draw(frame); main.get().supportFragmentManager.findFragmentByTag("progress_dialog") == null && player.isPlaying })
        // About a second of frames lets the screen's motion settle before the controller's buttons
        // are tapped.
        drawFrames(window, 50)
        tap(screen.requireView().findViewById(2131362170))
        // playWhenReady changes at the moment of the tap, while isPlaying also depends on the
        // buffering state, so the tap's effect is read from playWhenReady.
        assertFalse(player.playWhenReady)
        tap(screen.requireView().findViewById(2131362171))
        assertTrue(player.playWhenReady)
    }

    // Logged in, Follow follows the episode's program, which My Page then lists, and a second tap unfollows it.
    @Test
    fun theEpisodeScreensFollowFollowsItsProgramAndASecondTapUnfollowsIt() {
        logInAsUser1()
        val follow = open(1001).requireView().findViewById<TextView>(2131362238)
        // Asks the server again on every call, through the shared account repository with argument
        // 1. orEmpty turns a null contentData into an empty list.
        val followed = { AccountRemoveUseCase(account).result(1).contentData.orEmpty().map { it.title } }
        tap(follow)
        // The label changes only after the server answers, so it is polled.
        assertTrue(waitFor { follow.text.toString() == "Following" })
        assertEquals(listOf("Morning News"), followed())
        tap(follow)
        assertTrue(waitFor { follow.text.toString() == "Follow" })
        assertEquals(emptyList<String>(), followed())
    }

    @Test
    fun playerPlaysTheStandInStreamToReady() {
        open(1001)
        assertTrue(waitFor { player.currentMediaItem != null })
        // The media item's URI must be the test server's base URL followed by stream/1001.m3u8.
        assertEquals(server.baseUrl() + "stream/1001.m3u8", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Reaching READY needs the decoder registered in registerMp3Decoder to produce output and
        // enough media to be buffered.
        assertTrue(waitFor { player.playbackState == Player.STATE_READY })
    }

    @Test
    fun chosenSpeedIsAppliedToThePlayer() {
        val fragment = open(1001)
        assertTrue(waitFor { player.currentMediaItem != null })
        fragment.requireView().findViewById<View>(2131361962).performClick()
        val fragments = fragment.requireActivity().supportFragmentManager
        // The sheet is added by a fragment transaction, so its view appears a looper turn or more
        // later.
        assertTrue(waitFor { fragments.findFragmentByTag("PlaybackSpeedSheet")?.view != null })
        val sheet = fragments.findFragmentByTag("PlaybackSpeedSheet")!!
        val rows = sheet.requireView().findViewById<ViewGroup>(R.id.ctxPlaybackSpeedGroup)
        // The row at index 2 is expected to set 1.5x; the order comes from the sheet's layout.
        rows.getChildAt(2).performClick()
        // Checked right after the click, with no wait, so the speed must reach the player inside
        // the click handler itself.
        assertEquals(1.5f, player.playbackParameters.speed)
    }

    @Test
    fun backCollapsesToTheMiniPlayerOverTheTabsAndTheEpisodeMotionExpandsItAgain() {
        val fragment = open(1001)
        val activity = fragment.requireActivity() as TopListActivity
        val container = activity.findViewById<View>(R.id.player_container)
        val tabs = activity.findViewById<View>(R.id.bottom_navigation)
        // The episode screen's motion runs on the real clock as it is drawn: the opening one ends (expanded) first.
        val motion = fragment.requireView().findViewById<MotionLayout>(R.id.main)
        // A canvas of its own, used only to draw the motion layout on each poll.
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Progress at exactly 0 or 1 means the opening transition has ended.
        assertTrue(waitFor { motion.draw(canvas); motion.progress == 0f || motion.progress == 1f })
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Once collapsed, the player container's height must equal the mini_player_height
        // dimension.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.mini_player_height), container.layoutParams.height)
        assertEquals(View.VISIBLE, tabs.visibility)
        // The motion drawn until it completes: MiniPlayerController sends the root to start and mode 2.
        motion.transitionToState(2131361993)
        // A MATCH_PARENT height on the container marks the player as expanded again.
        assertTrue(waitFor { motion.draw(canvas); container.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT })
        assertEquals(View.GONE, tabs.visibility)
    }

    @Test
    fun endOfEpisodeGoesOnToTheNextOne() {
        val fragment = open(1001)
        assertTrue(waitFor { player.playbackState == Player.STATE_READY })
        // Seeking to the duration ends the current item at once.
        player.seekTo(player.duration)
        // The title of episode 1003 shows that the app chose 1003 as the next episode.
        assertTrue(waitFor { fragment.title() == "Morning headlines: election day" })
        assertTrue(waitFor { player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("stream/1003.m3u8") })
    }

    @Test
    fun closingTheEpisodeStopsItsPlaybackAndAnEpisodeOpenedAfterPlays() {
        val fragment = open(1001)
        val activity = fragment.requireActivity() as TopListActivity
        assertTrue(waitFor { player.isPlaying })
        // The episode screen's Close.
        fragment.requireView().findViewById<View>(2131361990).performClick()
        // Close must clear playWhenReady as part of the click, without waiting.
        assertFalse(player.playWhenReady)
        // A later episode must start playing on the same shared player, so closing cannot leave it
        // unusable.
        activity.openVideo("1003")
        assertTrue(waitFor { player.isPlaying && player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("stream/1003.m3u8") })
    }

    @Test
    fun theLeftPositionIsWhereTheEpisodeStartsAgain() {
        val fragment = open(1001)
        assertTrue(waitFor { player.playbackState == Player.STATE_READY })
        // The position to be remembered; changeEpisode then switches away, to 1003, before coming
        // back.
        player.seekTo(15_000)
        fragment.changeEpisode(1003)
        assertTrue(waitFor { fragment.title() == "Morning headlines: election day" })
        fragment.changeEpisode(1001)
        assertTrue(waitFor { player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("stream/1001.m3u8") })
        assertTrue(waitFor { player.playbackState == Player.STATE_READY })
        // The range 14 to 16 s allows for playback moving on around the seek. The message prints
        // the actual position if it falls outside.
        assertTrue(player.currentPosition.toString(), player.currentPosition in 14_000..16_000)
    }

    @Test
    fun removingTheAppFromRecentsReleasesThePlayerAndKeepsThePosition() {
        open(1001)
        assertTrue(waitFor { player.playbackState == Player.STATE_READY })
        player.seekTo(15_000)
        val app = AndroidApplication.instance!!
        // nextStartedService removes the intent from the queue, so the first service the opened
        // episode started must be OnClearFromRecentService.
        val started = shadowOf(app).nextStartedService
        assertEquals(OnClearFromRecentService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(OnClearFromRecentService::class.java, started).create().startCommand(0, 1).get()
        // The call the system makes when the task is swiped from recents. The player must then be
        // idle, and about 15 s must be stored for episode 1001.
        service.onTaskRemoved(Intent())
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertTrue(app.getResumePosition(1001) in 14_000L..16_000L)
    }

    @Test
    fun watchingAndSeekingGiveTheTrackersFigures() {
        open(1001)
        // Maps the Mux session's StatsMessage events, in order, to their stats objects. It is read
        // again on each call, so new heartbeats are included.
        val stats = { AndroidApplication.instance!!.playerHolder.getMuxStats()!!.session.events.filterIsInstance<StatsMessage>().map { it.stats } }
        // Watch time grows from the second heartbeat on (heartbeats come every 10 s while it plays).
        assertTrue(waitFor { (stats().mapNotNull { it.watchTime }.last()) > 0 })
        player.pause() // the playhead stays where it is read
        // Read after pausing, so the seek distance is known exactly.
        val from = player.currentPosition
        player.seekTo(3_000)
        assertTrue(waitFor { stats().any { it.seekCount == 1 } })
        // totalSeekTime is expected to be the signed seek distance. For example, from 12000 gives
        // 3000 - 12000 = -9000 for a backward seek.
        assertEquals(3_000 - from, stats().mapNotNull { it.totalSeekTime }.last())
        // The playback time reporter stamps every other event with the clock's time.
        assertTrue(stats().count { it.currentTime != null } > 5)
    }

    /**
     * Built on first use, from AppStatus over the application context and a new CarrierRepository.
     * Both the login and the followed-list query go through it.
     */
    private val account by lazy {
        AccountRepository.AuthRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository())
    }

    private fun logInAsUser1() {
        // The result is discarded; the login counts only through the state it leaves behind.
        AccountByTokenUseCase(account).result(CredentialsParam("user1", "pass1"))
    }

    /** Episode 1001 playing with the background-play setting [on], then the app sent to the background. */
    private fun playThenGoToTheBackground(on: Boolean): ActivityController<TopListActivity> {
        // Set before the activity opens, so the player starts under this setting.
        AndroidApplication.instance!!.setBackgroundStatus(on)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("bod-app://open?episode_id=1001"))
        val activity = Robolectric.buildActivity(TopListActivity::class.java, link).setup()
        // Waits for READY and playWhenReady together, so the move to the background happens while
        // the episode is meant to be playing.
        assertTrue(waitFor { player.playbackState == Player.STATE_READY && player.playWhenReady })
        activity.pause().stop()
        // A second of looper time for the app to react to the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    @Test
    fun goingToTheBackgroundIsNoticedAndPausesWithBackgroundPlayOff() {
        val activity = playThenGoToTheBackground(false)
        assertTrue(AndroidApplication.instance!!.isInBackground)
        assertFalse(player.playWhenReady)
        // Bringing the activity back to the front must clear the background flag.
        activity.start().resume()
        assertFalse(AndroidApplication.instance!!.isInBackground)
    }

    @Test
    fun withBackgroundPlayOnAnEpisodeEndingInTheBackgroundGoesOnToTheNext() {
        logInAsUser1()
        playThenGoToTheBackground(true)
        // With background play on, the stop must leave playWhenReady set.
        assertTrue(player.playWhenReady)
        player.seekTo(player.duration)
        assertTrue(waitFor { player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("stream/1003.m3u8") })
    }

    @Test
    fun aLiveProgramPlaysItsStream() {
        // user1 is a premium member, for whom the live screen plays.
        logInAsUser1()
        // Opened with no intent, so no episode is linked and the live program is opened directly.
        val activity = Robolectric.buildActivity(TopListActivity::class.java).setup().get()
        activity.openLiveProgram("701", 7011)
        assertTrue(waitFor { player.currentMediaItem != null })
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().startsWith(server.baseUrl() + "live/801/index.m3u8"))
        // The time range's start reaches the server with its offset's plus sign, not as a space.
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.getQueryParameter("start")!!.endsWith("+09:00"))
        assertTrue(waitFor { player.playbackState == Player.STATE_READY })
    }

    private fun logInOnWifi() {
        // Logs in through the login screen itself, unlike logInAsUser1, which calls the use case
        // directly.
        val intent = LoginActivity.createIntent(AndroidApplication.instance!!, 1)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.user_id).setText("user1")
        login.findViewById<EditText>(R.id.password).setText("pass1")
        login.findViewById<View>(R.id.login_button).performClick()
        assertTrue(waitFor { login.isFinishing })
        val connectivity = login.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The active network now reports validated Wi-Fi, so code that reads its capabilities from
        // ConnectivityManager sees a Wi-Fi connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    }

    /**
     * One controller kept across calls, so every intent reaches the same service instance. It is
     * null until the first delivery.
     */
    private var downloadService: ServiceController<EpisodeDownloadService>? = null

    /** Hands the intents the app sent to its download service (Robolectric runs no service itself) to one instance. */
    private fun deliverToDownloadService(): Int {
        val app = AndroidApplication.instance!!
        // generateSequence stops at the first null, so the whole queue of started services is
        // drained. Intents for other services are removed as well and then dropped.
        val intents = generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == EpisodeDownloadService::class.java.name }.toList()
        for (intent in intents) {
            // After the first intent, later ones are delivered to the existing instance through
            // withIntent and another startCommand.
            downloadService = downloadService?.withIntent(intent)?.startCommand(0, 1)
                ?: Robolectric.buildService(EpisodeDownloadService::class.java, intent).create().startCommand(0, 1)
        }
        // The count lets callers add up deliveries made over several polls.
        return intents.size
    }

    @Test
    fun eachQualityOfTheDownloadSheetDownloadsTheEpisode() {
        logInOnWifi()
        val app = AndroidApplication.instance!!
        val tracker = app.downloadUtil.getDownloadTracker()
        // Each entry gives the quality row's id, the episode to download and the title expected on
        // its screen and notification.
        val downloads = listOf(
            Triple(R.id.clLowQuality, 1001, "Morning headlines: budget vote"),
            Triple(R.id.clMiddleQuality, 1003, "Morning headlines: election day"),
            Triple(R.id.clHighQuality, 1004, "Markets open higher"),
        )
        for ((quality, id, name) in downloads) {
            val fragment = open(id)
            assertTrue(waitFor { fragment.title() == name && player.playbackState == Player.STATE_READY })
            // Opens the quality sheet through the view with this resource id.
            fragment.requireView().findViewById<View>(2131362080).performClick()
            val fragments = fragment.requireActivity().supportFragmentManager
            assertTrue(waitFor { fragments.findFragmentByTag("QualitySheetFragment")?.view != null })
            fragments.findFragmentByTag("QualitySheetFragment")!!.requireView().findViewById<View>(quality).performClick()
            // The sheet's choice prepares the stream's renditions and sends the request to the download service.
            var sent = 0
            // Each call drains the queue, so deliveries are added up across polls and none seen in
            // an earlier poll is lost from the count.
            assertTrue(waitFor { sent += deliverToDownloadService(); sent > 0 })
            assertTrue(waitFor { tracker.isCompleted(id) })
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            // "Download completed", naming the episode.
            assertTrue(notifications.any { it.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT) == name })
        }
        // My Page's downloads list shows them; one plays; Edit, mark one, Delete removes that download.
        val activity = Robolectric.buildActivity(TopListActivity::class.java).setup().get()
        // Selects the My Page tab, then gives the looper and background work ten short rounds
        // before moving to the downloads page.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.myPageFragment
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        // Page 1 of the pager, switched without a smooth scroll so no scroll animation has to run.
        activity.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        // all() walks nested child fragment managers. lastOrNull picks the DownloadListFragment
        // that was added most recently.
        val page = { activity.supportFragmentManager.all().filterIsInstance<DownloadListFragment>().lastOrNull()?.view }
        assertTrue(waitFor { page()?.let { texts(it).containsAll(downloads.map { d -> d.third }) } == true })
        val list = { page()!! }
        // With the stand-in failing (its stream too), a tapped download plays from what was downloaded.
        post("_control/failure?status=500")
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the rows take one tap in 3 s
            val rows = list().findViewById<RecyclerView>(R.id.emptyStateList)
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("Morning headlines: budget vote") }.performClick()
            assertTrue(waitFor { player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("stream/1001.m3u8") })
            assertTrue(waitFor { player.playbackState == Player.STATE_READY })
        } finally {
            post("_control/failure?status=0")
        }
        list().findViewById<View>(R.id.editBtn).performClick()
        val rows = list().findViewById<RecyclerView>(R.id.emptyStateList)
        // Edit mode shows each row's delete mark; the first row's mark showing signals the mode
        // took effect.
        assertTrue(waitFor { rows.getChildAt(0)?.findViewById<View>(R.id.delete_row)?.isShown == true })
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("Markets open higher") }
        val mark = row.findViewById<View>(R.id.delete_row)
        // A visible width equal to the view's own width means the mark is not clipped sideways in
        // its row.
        assertTrue("the mark shows whole in its row", Rect().let { mark.getGlobalVisibleRect(it) && it.width() == mark.width })
        mark.performClick()
        list().findViewById<View>(R.id.deleteBtn).performClick()
        // Delete sends intents to the download service, so they are delivered on each poll until
        // download 1004 is gone from both the tracker and the list.
        assertTrue(waitFor { deliverToDownloadService(); tracker.getDownload2(1004) == null && !texts(list()).contains("Markets open higher") })
        // The download that was not marked must still be listed.
        assertTrue(texts(list()).contains("Morning headlines: budget vote"))
    }

    /**
     * Lists every fragment depth first, each one before the fragments of its own child manager.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }
}
