package jp.co.fendevo.webapi.v4.features

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Rational
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import app.ui.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.platform.OnClearFromRecentService
import jp.co.fendevo.webapi.v4.core.extension.StringCallback
import jp.co.fendevo.webapi.v4.core.extension.isBackgroundStatus
import jp.co.fendevo.webapi.v4.core.extension.isNotNoticeListed
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.routeIntent
import jp.co.fendevo.webapi.v4.core.interactor.LiveDetailParam
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.core.model.NoticeListEntity
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsFragment
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsViewModel
import jp.co.fendevo.webapi.v4.features.detail.LiveDetailsPremiumFragment
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import jp.co.fendevo.webapi.v4.features.program.ProgramDetailFragment
import jp.co.fendevo.webapi.v4.features.program.ProgramListViewModel

/**
 * The launcher: the five tabs (home, programs, series, my page, other) over a NavHost, the player overlay that hosts
 * the episode and live screens, and the routing of deep links and of the screens' requests.
 */
class TopListActivity : BaseActivity(), StringCallback {

    lateinit var navController: NavController
        private set

    /** The episode the player shows (or is about to show). */
    lateinit var episodeView: EpisodeView

    /** Set when the player sent the user elsewhere (login, program page) and should come back after. */
    var returnToPlayer = false

    val pipController = PipController()

    private val playerState = PlayerState()
    private val pipEvents = PipEvents()
    private var playbackSpeed = 1f
    private var playerMode = PLAYER_CLOSED
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    private var interrupted = false
    private var pickupVideoPlaying = false
    private var pendingPlayback = false
    private var pendingProgram: String? = null
    private var pendingChannel: String? = null
    private var unreadNotice = false
    private var pipHintView: View? = null
    private var liveProgramId: String? = null
    private var liveRegularProgramId: Int? = null
    /** True while the fragments resume: the episode screen's onResume closes and reopens the player then (after a login). */
    private var resumingFragments = false
    private val liveViewModel by lazy { ViewModelProvider(this, viewModelFactory).get(ProgramListViewModel::class.java) }
    /** Reads a linked episode's detail, so the player gets the whole episode, as a card gives it. */
    private val linkedEpisodeModel by lazy { ViewModelProvider(this, viewModelFactory).get(EpisodeDetailsViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.activity_top_list

    override fun onCreate(savedInstanceState: Bundle?) {
        // Remote Config's in-app defaults (the Home menus, the registration texts) until a fetch replaces them.
        Firebase.remoteConfig.setDefaultsAsync(R.xml.remote_config_default)
        super.onCreate(savedInstanceState)
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = host.navController
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.bottom_navigation), navController)
        liveViewModel.liveDetail.observe(this) { showLive(it) }
        liveViewModel.failureEvent.observe(this) { showError() }
        linkedEpisodeModel.episodeDetailData.observe(this) { entity ->
            entity.episodes?.let { playEpisode(EpisodeView().bindEpisodeDetail(it)) } ?: showError()
        }
        linkedEpisodeModel.failureEvent.observe(this) { showError() }
        if (savedInstanceState == null) routeIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        routeIntent(intent, this)
    }

    override fun onStart() {
        super.onStart()
        interrupted = false
    }

    override fun onResumeFragments() {
        resumingFragments = true
        super.onResumeFragments()
        resumingFragments = false
    }

    override fun onStop() {
        // Playback is blocked while the screen isn't visible, unless it may go on in the background.
        interrupted = !canPlayInBackground(this)
        super.onStop()
    }

    // ------------------------------------------------------------------ player overlay

    private fun playerFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.player_container)

    /** Opens the episode in the player overlay; expanded, or as the mini player. */
    fun playEpisode(episode: EpisodeView, startExpanded: Boolean = true, showOverlay: Boolean = false) {
        episodeView = episode
        // the episode screen's view model reads the episode from the player's adapter
        getAndroidApplication().playerDescriptionAdapter.episode = episode
        showPlayer(EpisodeDetailsFragment.newInstance(bundleOf(INTENT_EXTRA_EXPAND_EPISODE to startExpanded)))
        if (startExpanded || showOverlay) expandPlayer() else collapsePlayer()
    }

    /** Opens a live program in the player overlay, once its live episode is read (showLive). */
    fun openLiveProgram(liveProgramId: String, regularId: Int?) {
        this.liveProgramId = liveProgramId
        liveRegularProgramId = regularId
        liveViewModel.loadLiveDetail(LiveDetailParam(liveProgramId.toIntOrNull() ?: return showError(), regularId))
    }

    /** The live screen plays the application's current episode: the program's live episode becomes it. */
    private fun showLive(detail: LiveProgramDetailEntity) {
        val live = detail.liveEpisode ?: return showError()
        episodeView = EpisodeView().bindLiveEpisode(live).apply {
            isLive = true
            bannerData = detail.bannerData
        }
        getAndroidApplication().playerDescriptionAdapter.episode = episodeView
        showPlayer(
            LiveDetailsPremiumFragment.newInstance(
                bundleOf(
                    INTENT_EXTRA_EXPAND_EPISODE to true,
                    INTENT_EXTRA_IS_ROTATION to false,
                    "LIVE_PROGRAM_ID" to liveProgramId,
                    "LIVE_REGULAR_PROGRAM_ID" to liveRegularProgramId
                )
            )
        )
        expandPlayer()
    }

    /** Plays the live program with the given id, from the live screen itself. */
    fun openLivePlay(liveProgramId: String) {
        openLiveProgram(liveProgramId, liveRegularProgramId)
    }

    /** Opens an episode by id, as the deep link `episode_id` does. */
    fun openVideo(episodeId: String) {
        onEpisode(episodeId)
    }

    private fun showPlayer(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.player_container, fragment, PLAYER_TAG).commitPlayer()
        findViewById<View>(R.id.player_container).visibility = View.VISIBLE
        // Runs while the app plays, so removing the task from recents releases the player.
        ContextCompat.startForegroundService(this, Intent(this, OnClearFromRecentService::class.java))
    }

    /** Closes the player screen; the shared player pauses, as nothing is left on screen to stop it (playEpisode starts it again). */
    fun closePlayer() {
        getAndroidApplication().playerHolder.player.pause()
        playerFragment()?.let { supportFragmentManager.beginTransaction().remove(it).commitPlayer() }
        findViewById<View>(R.id.player_container).visibility = View.GONE
        setPlayerMode(PLAYER_CLOSED, false)
    }

    /** At once; queued while the fragment manager is resuming the fragments, as it can't run another transaction then. */
    private fun FragmentTransaction.commitPlayer() {
        if (resumingFragments) commit() else commitNow()
    }

    /** As MiniPlayerController expands: the root to its start, then the player's mode. */
    fun expandPlayer() {
        findViewById<MotionLayout>(R.id.root).progress = 0f
        setPlayerMode(PLAYER_OPEN, true)
    }

    /** As MiniPlayerController collapses: the root to its mini state, then mode 1. */
    private fun collapsePlayer() {
        findViewById<MotionLayout>(R.id.root).progress = 1f
        setPlayerMode(1, true)
    }

    /** The player is expanded unless the root MotionLayout is at (or heads for) its mini state. */
    private fun isExpanded(): Boolean = playerMode != PLAYER_CLOSED && findViewById<MotionLayout>(R.id.root).targetPosition < 1f

    /** 0: closed; 1 and 2 (the player without or with its controls) open: expanded (the tabs hidden) or, with the root at mini, the mini player over the tabs. */
    fun setPlayerMode(mode: Int, animate: Boolean) {
        playerMode = mode
        if (isExpanded()) hideBottomBar() else showBottomBar()
        adjustLayout()
    }

    /** Lays the player container out for the current mode. */
    fun adjustLayout() {
        val container = findViewById<View>(R.id.player_container) ?: return
        container.layoutParams = container.layoutParams.apply {
            height = if (playerMode != PLAYER_CLOSED && !isExpanded()) resources.getDimensionPixelSize(R.dimen.mini_player_height) else -1
        }
    }

    /** On tablets the player's panes: 0 both, 1 the video, 2 the details. */
    fun showPane(pane: Int) {
        findViewById<View>(R.id.player_container)?.tag = pane
    }

    fun isInterrupted(): Boolean = interrupted

    fun getPlayerState(): PlayerState = playerState

    fun getPlaybackSpeed(): Float = playbackSpeed

    fun setPlaybackSpeed(speed: Float) {
        playbackSpeed = speed
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
        requestedOrientation = when (orientation) {
            1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            2 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /** Whether the background-play setting lets the player go on after the screen is left. */
    fun canPlayInBackground(context: Context): Boolean = context.isBackgroundStatus() == true

    override fun onBackPressed() {
        if (isExpanded() && playerFragment() != null) {
            collapsePlayer()
            return
        }
        super.onBackPressed()
    }

    // ------------------------------------------------------------------ bars

    fun showPlayerBar() {
        if (playerFragment() != null) findViewById<View>(R.id.player_container).visibility = View.VISIBLE
    }

    fun hidePlayerBar() {
        findViewById<View>(R.id.player_container).visibility = View.GONE
    }

    fun showBottomBar() {
        findViewById<View>(R.id.bottom_navigation)?.visibility = View.VISIBLE
    }

    fun hideBottomBar() {
        findViewById<View>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    // ------------------------------------------------------------------ picture in picture

    fun isPipSupported(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    fun initPictureInPicture() {
        updatePictureInPictureParams()
    }

    fun updatePictureInPictureParams() {
        if (isPipSupported()) setPictureInPictureParams(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
    }

    fun enterPip() {
        if (isPipSupported()) enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
    }

    fun trackPipAnimationHintView(view: View) {
        pipHintView = view
    }

    fun dpl(): PipEvents = pipEvents

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: android.content.res.Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        pipController.setInPip(isInPictureInPictureMode)
        if (isInPictureInPictureMode) pipController.onEnterPip() else pipController.onExitPip()
    }

    // ------------------------------------------------------------------ routing

    fun openProgram(programId: Int?, title: String?) {
        if (isExpanded()) collapsePlayer()
        navController.navigate(
            R.id.programDetailFragment,
            bundleOf(ProgramDetailFragment.EXTRA_TITLE to title, ProgramDetailFragment.EXTRA_PROGRAM_ID to (programId ?: 0))
        )
    }

    fun openSerializeList() {
        navController.navigate(R.id.serialFragment)
    }

    fun openProgramList() {
        navController.navigate(R.id.programsFragment)
    }

    fun showError() {
        showMessageResId(R.string.server_error)
    }

    /** After logout the player closes and the app returns to the home tab. */
    fun onLoggedOut() {
        closePlayer()
        navController.navigate(R.id.homeFragment)
    }

    fun onLoginStateCleared() {
        returnToPlayer = false
    }

    /** A changed streaming setting takes effect in the player from the next episode; the current one restarts. */
    fun onStreamingSettingChanged() {
        if (playerFragment() != null && ::episodeView.isInitialized) playEpisode(episodeView, startExpanded = false)
    }

    /** A notice is unread until the notice screen has listed it. */
    fun updateNoticeList(list: List<NoticeListEntity.Notice>?) {
        unreadNotice = list.orEmpty().any { isNotNoticeListed(it.infoId) }
    }

    fun hasUnreadNotice(): Boolean = unreadNotice

    fun setPendingPlayback(pending: Boolean) {
        pendingPlayback = pending
    }

    fun setPendingProgram(program: String?) {
        pendingProgram = program
    }

    fun setPendingChannel(channel: String?) {
        pendingChannel = channel
    }

    fun closeCurrentEpisode() {
        closePlayer()
    }

    /** Forgets what was queued for the closed episode, so the next one starts fresh. */
    fun clearCurrentEpisode() {
        returnToPlayer = false
        setPendingPlayback(false)
        setPendingProgram(null)
        setPendingChannel(null)
    }

    fun isPickupVideoPlaying(): Boolean = pickupVideoPlaying

    fun setPickupVideoPlaying(playing: Boolean) {
        pickupVideoPlaying = playing
    }

    /** The pickup's inline video started playing: the player overlay gives way to it. */
    fun playPickupVideo(context: Context, videoId: String, startSecond: Float) {
        if (isExpanded()) collapsePlayer()
        context.logEvent("play_pickup_video")
    }

    // ------------------------------------------------------------------ deep links (IntentRouterKt.routeIntent)

    /** A link (shared, or a push notification's) names the episode only: its detail is read first, then it plays. */
    override fun onEpisode(id: String) {
        linkedEpisodeModel.loadEpisodeDetail(id.toIntOrNull() ?: 0)
    }

    override fun onLiveEpisode(id: String) = openLiveProgram(id, null)

    override fun onLiveProgram(id: String) {
        navController.navigate(R.id.homeFragment)
    }

    override fun onWebView(url: String) = navigator.sendLink(this, "", url)

    override fun onHttpUrl(url: String) = navigator.sendLink(this, "", url)

    override fun onReadingId(id: String) {
        navController.navigate(R.id.articleDetailFragment, bundleOf("EXTRA_URL" to id))
    }

    override fun onProgramId(id: String) = openProgram(id.toIntOrNull(), null)

    override fun onSpecialId(id: String) {
        navController.navigate(R.id.specialDetailFragment, bundleOf("EXTRA_ID" to id))
    }

    override fun onEventId(id: String) {
        navController.navigate(R.id.eventDetailFragment, bundleOf("EVENT_ID_DATA" to id))
    }

    override fun onSerializeId(id: String) {
        navController.navigate(R.id.serialDetailFragment, bundleOf("SERIAL_ID_DATA" to (id.toIntOrNull() ?: 0)))
    }

    override fun onFeatureView() {
        navController.navigate(R.id.homeFragment)
    }

    override fun onLoginView() = navigator.toLogin(this)

    override fun onSignupView() = navigator.toRegister(this)

    override fun onReadingView() {
        navController.navigate(R.id.homeFragment)
    }

    override fun onSearchResult(url: String) {
        val word = android.net.Uri.parse(url).getQueryParameter("search_word")
        navController.navigate(R.id.searchResultFragment, bundleOf("SEARCH_STRING_DATA" to word))
    }

    override fun onUnhandled() {
        // the app simply opens on its home tab
    }

    /** Picture-in-picture state the player fragments follow. */
    inner class PipController {
        private var inPip = false

        fun setInPip(inPip: Boolean) {
            this.inPip = inPip
        }

        fun isInPip(): Boolean = inPip

        fun onEnterPip() {
            hideBottomBar()
        }

        fun onExitPip() {
            if (!isExpanded()) showBottomBar()
        }
    }

    /** The player's window state the live screen reads. */
    class PlayerState {
        private var pictureInPicture = false

        fun setPictureInPicture(pip: Boolean) {
            pictureInPicture = pip
        }

        /** In picture-in-picture the player plays on as a background window. */
        fun isBackgroundStatus(): Boolean = pictureInPicture
    }

    /** When the last picture-in-picture event was sent, so analytics sends one per gesture. */
    class PipEvents {
        var lastPipEventTime = 0L
    }

    companion object {
        const val INTENT_EXTRA_EXPAND_EPISODE = "INTENT_EXTRA_EXPAND_EPISODE"
        const val INTENT_EXTRA_IS_ROTATION = "INTENT_EXTRA_IS_ROTATION"
        private const val PLAYER_TAG = "player"
        private const val PLAYER_CLOSED = 0
        private const val PLAYER_OPEN = 2
    }

    /** Blocks playback (isInterrupted) while the player is restricted, as behind the premium guide. */
    fun setInterrupted(interrupted: Boolean) {
        this.interrupted = interrupted
    }

    /** Whether the player is open full size, so an episode switched to from it opens full size too. */
    fun shouldShowOverlay(): Boolean = isExpanded()
}
