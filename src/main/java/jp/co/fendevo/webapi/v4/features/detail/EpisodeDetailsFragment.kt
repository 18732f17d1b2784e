/*
 * Runs the episode detail screen: it shows one episode's video player with its controls, its texts
 * and its lists, and handles my-list, follow, download, share and playback-quality actions.
 * onCreate connects the view model's LiveData to handlers, and onViewCreated builds the views and
 * listeners before it loads the detail. Each detail result goes through onEpisodeDetail, which
 * binds the episode, sets up the player and fills the chapter, lineup and recommendation lists.
 * Actions tapped while logged out set pending flags, which onResume or bindMyListButton replay
 * once the user is logged in. Track selection state is kept both here and in the view model, so it
 * can be restored on resume.
 */
package jp.co.fendevo.webapi.v4.features.detail

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.trackPipAnimationHintView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.TimeBar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ScreenTrackingFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import environment.EnvironmentRegistry
import sheet.OptionDialogFragment
import sheet.PlaybackSpeedSheet
import app.download.DownloadButtonController
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.ui.items.CaptionItem
import app.ui.items.EpisodeItem
import app.ui.items.EpisodeStatusItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.*
import jp.co.fendevo.webapi.v4.core.interactor.PostMyListParam
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetailEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import jp.co.fendevo.webapi.v4.core.view.TrackSelectionDialogFragment
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.detail.doubletap.DoubleTapPlayerView
import jp.co.fendevo.webapi.v4.features.detail.doubletap.YouTubeOverlay
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import app.params.EpisodeListLineUpParam

class EpisodeDetailsFragment : ScreenTrackingFragment(), PlayerFragmentListener {
    /**
     * Assigned in onCreate, after the observers are registered. The lazy episode property reads
     * it, so touching episode before onCreate reaches that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: EpisodeDetailsViewModel

    // set when the screen is shown again after a login started from here
    private var returnedFromLogin = false
    /**
     * Set by toggleMyList when the user is logged out. onEpisodeDetail hands it to
     * applyPendingMyList only while returnedFromLogin is true, and that call shows the episode as
     * added before the server confirms it.
     */
    private var pendingMyListAfterLogin = false
    /**
     * Set by onFollowClick when the user is logged out. onResume replays the follow tap through
     * callOnClick once the user is logged in, and clears the flag in either case.
     */
    private var pendingFollow = false
    /**
     * Set when a download is tapped while logged out. onResume restarts the download once the user
     * is logged in, onFailure uses it to choose the error message and then clears it, and
     * onDownloadUpdated also clears it.
     */
    private var pendingDownload = false
    /**
     * bindMyListButton sends a "regist" post only when this flag and pendingMyListLogin are both
     * true and the user is logged in. It then clears both flags.
     */
    private var pendingMyListRegister = false
    private var pendingMyListLogin = false
    /**
     * True only after applyPendingMyList has shown the added state ahead of the server's answer.
     * revertMyList undoes the state only while this is set.
     */
    private var myListOptimistic = false
    /**
     * Records the direction of the last my-list post. onMyListPosted reads it to write
     * favoriteAble 1 after a register and 0 after a delete.
     */
    private var isRegisteringMyList = false

    var isLineupExpanded = false
    var isUnrankedExpanded = false
    var isRelatedExpanded = false
    var isRankedExpanded = false

    /**
     * Holds each TrackGroup from buildTrackList paired with its position in that list. It is
     * rebuilt on every state-3 report and cleared on completion and in preparePlayer. The view
     * model keeps a copy so that onResume can restore it.
     */
    private var trackGroups: ArrayList<Pair<TrackGroup, Int>>? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Kept so that onPause can dismiss the quality sheet.
     */
    private var qualitySheet: TrackSelectionDialogFragment? = null

    override var savedPosition: Int = 0

    /**
     * Created in setupListeners only when playerView exists, which is why every use goes through a
     * safe call.
     */
    private var miniPlayerController: MiniPlayerController? = null

    /**
     * The first read caches the reference that viewModel.episodeView holds at that moment. Later
     * changes reach this screen because the same object is mutated in place, for example by
     * bindEpisodeDetail.
     */
    val episode: EpisodeView by lazy { viewModel.episodeView }
    /** The name the screen's extensions use for [episode]. */
    val episodeView: EpisodeView get() = episode

    /**
     * Looked up again on each access. It is null before the view is created and after it is
     * destroyed.
     */
    val playerView: PlayerView? get() = view?.findViewById<PlayerView>(2131362671)

    /**
     * The cast throws ClassCastException if the host activity is not a TopListActivity.
     */
    val topListActivity: TopListActivity by lazy { activityContext as TopListActivity }

    private var downloadButtonHolder: DownloadButtonController? = null
    /**
     * Creates the controller on first access for the current view. onDestroyView clears
     * downloadButtonHolder, so a recreated view gets a new controller bound to the new view group.
     */
    private val downloadButtonHelper: DownloadButtonController
        get() = downloadButtonHolder
            ?: DownloadButtonController(tracker, findView<ViewGroup>(2131362080), episode).also { downloadButtonHolder = it }

    /**
     * Scoped to the activity. Its isShown flag lets the next state-3 report start playback, and
     * selectedIndexData carries my-list removals.
     */
    val sharedViewModel: DetailStateViewModel by activityViewModels()

    val handler: Handler = createHandler()
    val progressRunnable = Runnable { reportPlaybackMilestones() }
    /**
     * updateTimeBar posts this runnable again each time, which forms a refresh loop of 1000 ms.
     */
    private val timeBarUpdater = Runnable { updateTimeBar() }

    /**
     * unrankedAdapter is filled by showAllEpisodes and chapterAdapter by bindChapters.
     */
    val unrankedAdapter = ItemAdapter<GenericItem>()
    val chapterAdapter = ItemAdapter<GenericItem>()
    val lineupAdapter = ItemAdapter<GenericItem>()
    val rankedAdapter = ItemAdapter<GenericItem>()
    val relatedAdapter = ItemAdapter<GenericItem>()

    /**
     * True while the description is limited to 3 lines. onDescriptionClick flips it.
     */
    private var descriptionCollapsed = true

    /**
     * attachPlayer attaches this listener and onPause detaches it. It reacts to playback states 3
     * and 4.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == 3) {
                updateNavigationButtons()
            }
            super.onPlaybackStateChanged(playbackState)
        }

        // Each report refreshes the mini player's pause icon and the play and pause buttons before
        // the handling for each state.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            logDebug("onPlayerStateChanged", playWhenReady, playbackState)
            miniPlayerController?.refreshPauseIcon()
            updatePlayPauseButtons()
            // State 4 runs completion handling and sends the two completion analytics events.
            if (playbackState == 4) {
                onPlaybackCompleted()
                logEpisodeEvent("play_view_complete", episode)
                sendEpisodeVideoPlay("play_program", episode.id, "KARTE_VIDEO_PLAY_COMPLETE")
            }
            if (playbackState == 3) {
                if (activityContext.isFoldable()) {
                    topListActivity.adjustLayout()
                }
                // autoPlay is cleared before play(), so a later state-3 report does not start
                // playback again. While playback is blocked the flag stays set for the next ready
                // report.
                if (!topListActivity.isInterrupted() && sharedViewModel.isShown) {
                    sharedViewModel.isShown = false
                    playerView?.player?.play()
                }
                findView<ImageView>(2131362981)?.hide()
                if (playerView?.player != null) {
                    // The cast assumes the attached player is an ExoPlayer whose selector is a
                    // DefaultTrackSelector.
                    trackSelector = (playerView?.player as ExoPlayer).trackSelector as DefaultTrackSelector
                    // Pairs each group with its index. Three tracks give (g0,0), (g1,1) and
                    // (g2,2).
                    trackGroups = trackSelector!!.buildTrackList().mapIndexedTo(ArrayList()) { i, track -> track.second to i }
                }
                trackGroups = trackSelector!!.buildTrackList().mapIndexedTo(ArrayList()) { i, track -> track.second to i }
                // The view model keeps copies so that onQualityClick and onResume can read them
                // after a pause.
                viewModel.trackSelector = trackSelector
                viewModel.trackGroups = trackGroups
                if (!trackGroups.isNullOrEmpty()) {
                    // Applies the saved quality on each ready report without saving it again,
                    // because isSave is false.
                    applyQuality(getQualityPlay(), false)
                }
                onPlayingChanged(playWhenReady)
                miniPlayerController?.updateProgress()
            }
        }
    }

    override fun getLayoutResId(): Int = 2131558493

    /**
     * The injection must run first, because the ViewModelProvider call below uses the injected
     * viewModelFactory.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectEpisodeDetails(this)
        // Scoped to the fragment, so a cached episodeDetailData value can be reused when the view
        // is created again.
        val model = ViewModelProvider(this, viewModelFactory)[EpisodeDetailsViewModel::class.java]
        observeData(model.episodeDetailData, ::onEpisodeDetail)
        observeData(model.episodeListData, ::showAllEpisodes)
        observeData(model.episodeListData, ::showAllEpisodes)
        // Each related-episodes result refreshes the related list and then shows or hides its
        // section.
        observeData(model.relatedEpisodesData) {
            refreshRelatedList()
            updateRelatedVisibility()
        }
        observeData(model.myListData, ::onMyListPosted)
        observeFailure(model.failureEvent, ::onFailure)
        // The lazy episode property must not be read before this line.
        viewModel = model
        // A change in the application's overlay state rebuilds the MotionLayout scene.
        observeData(getAndroidApplication().overlayState) {
            findView<MotionLayout>(2131363070)?.rebuildScene()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findView<Toolbar>(2131363006)?.setNavigationIcon(2131231033)
        findView<Toolbar>(2131363006)?.setNavigationOnClickListener { topListActivity.onBackPressed() }

        // setupListeners builds the MiniPlayerController from playerView, so it runs after the
        // view exists and before any episode is bound.
        setupViews()
        setupListeners()

        // When the arguments ask for an expanded episode, the layout moves to the state 2131361993
        // unless it is already there. Otherwise it moves to 2131362195 when it is in any other
        // state.
        if (arguments?.getBoolean("INTENT_EXTRA_EXPAND_EPISODE") == true &&
            findView<MotionLayout>(2131363070)?.currentState != 2131361993
        ) {
            findView<MotionLayout>(2131363070)?.transitionToState(2131361993)
        } else if (findView<MotionLayout>(2131363070)?.currentState != 2131362195) {
            findView<MotionLayout>(2131363070)?.transitionToState(2131362195)
        }

        // A recreated view reuses the cached detail instead of loading again. Otherwise the load's
        // result arrives later through onEpisodeDetail.
        if (viewModel.episodeDetailData.value == null) {
            viewModel.loadEpisodeDetail(episode.id)
        } else {
            onEpisodeDetail(viewModel.episodeDetailData.value!!)
        }

        // In supported picture-in-picture mode with no network, the episode and player are bound
        // right away instead of waiting for a detail result.
        if (shouldRebindInPip()) {
            bindEpisode()
            setupPlayer()
        }

        sharedViewModel.selectedIndexData.observe(viewLifecycleOwner) { onMyListRemoved(it) }
        // Cleared each time the view is created. The login, register, premium and download actions
        // set it again, and onResume reads it.
        topListActivity.returnToPlayer = false
        if (activityContext.isFoldable()) {
            lifecycleScope.launch {
                // repeatOnLifecycle runs the block each time the lifecycle reaches STARTED and
                // cancels it on stop, so the layout is adjusted again after every return to the
                // foreground.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    topListActivity.adjustLayout()
                }
            }
        }
        // The player view is tracked as the picture-in-picture animation hint while started.
        if (Build.VERSION.SDK_INT >= 26) {
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) { PipHintTask(this@EpisodeDetailsFragment)(this) }
            }
        }
        setupScreen()
        // The receiver pauses the player. onDestroyView unregisters it.
        viewModel.registerNoisyReceiver(activityContext) { playerView?.player?.pause() }
    }

    /**
     * Sends the view analytics, then binds the episode and sets up the player on every resume.
     * After that it replays the actions that were waiting for a login.
     */
    override fun onResume() {
        super.onResume()

        logVideoViewedEvent(activityContext, "video_impression", episode.id, episode.programId)
        logEpisodeProgramEvent("view_player", episode.id, episode.episodeName, programName = episode.programName)
        sendEventWithParams(
            "episode_detail", "動画再生画面",
            mapOf(
                "episode_id" to episode.id.toString(),
                "episode" to episode.episodeName.toString(),
                "program" to episode.programName.toString()
            )
        )

        if (needsReload()) {
            setChangeDownload(false)
            showProgress()
            viewModel.loadEpisodeDetail(episode.id)
        }

        // These run even while a reload is in flight, and onEpisodeDetail binds again when that
        // reload finishes.
        bindEpisode()
        setupPlayer()
        // Both lambdas capture this fragment and are replaced on the next resume.
        getAndroidApplication().onResumeCallback = { playNext() }
        getAndroidApplication().onStopCallback = { playPrevious() }

        if (pendingDownload && isLoggedIn()) {
            pendingDownload = false
            getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().copyFrom(episode), retryCallback = { onFailure(null) })
        }

        if (pendingFollow && isLoggedIn()) {
            pendingFollow = false
            findView<TextView>(2131362238)?.callOnClick()
        } else pendingFollow = false

        // After a login, registration or premium visit that started from this screen, the player
        // is closed and the episode is played again. returnedFromLogin is read by onEpisodeDetail
        // to apply a pending my-list add.
        if (topListActivity.returnToPlayer && isLoggedIn()) {
            topListActivity.returnToPlayer = false
            returnedFromLogin = true
            val view = EpisodeView().copyFrom(episode)
            topListActivity.closePlayer()
            topListActivity.playEpisode(view, false, true)
        }

        // Offline, the progress indicator is hidden here.
        if (!isAnyNetworkConnected(activity)) {
            hideProgress()
        }

        // Restores the track state that the player listener saved into the view model.
        trackSelector = viewModel.trackSelector
        trackGroups = viewModel.trackGroups
    }

    /**
     * Saves the controller visibility and detaches the listener so that no player callbacks reach
     * a paused screen. It then dismisses the speed sheet, the quality sheet and the option sheet.
     * attachPlayer attaches the listener again on resume.
     */
    override fun onPause() {
        // Read back by showPlayerControls and showPremiumGuide when deciding whether to call showController().
        if (playerView != null) {
            viewModel.controllerVisible = playerView!!.isControllerFullyVisible
        }
        playerView?.player?.removeListener(playerListener)
        (activityContext.supportFragmentManager.findFragmentByTag(PlaybackSpeedSheet::class.java.simpleName) as? DialogFragment)?.dismiss()
        qualitySheet?.dismiss()
        (activityContext.supportFragmentManager.findFragmentByTag(OptionDialogFragment::class.java.simpleName) as? DialogFragment)?.dismiss()
        super.onPause()
    }

    /**
     * Releases what onViewCreated and bindEpisode registered: the tracker listener, the noisy
     * receiver and the pending progressRunnable. It also clears the application's autoNextPending
     * flag and drops the download controller bound to this view.
     */
    override fun onDestroyView() {
        tracker.removeListener(this)
        viewModel.unregisterNoisyReceiver(activityContext)
        handler.removeCallbacks(progressRunnable)
        getAndroidApplication().autoNextPending = false
        downloadButtonHolder = null
        super.onDestroyView()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        logDebug("onPictureInPictureModeChanged $isInPictureInPictureMode")
    }

    /**
     * Runs when the tracker reports a download change. It refreshes the episode's download state,
     * the download button and the quality button, which is disabled in download state 3. It then
     * rebuilds the scene and redraws four lists whose items may show download status.
     */
    override fun onDownloadUpdated(download: Download) {
        pendingDownload = false
        episode.applyDownloadState(activityContext)
        downloadButtonHelper.updateEpisode()
        updateQualityButton()
        findView<MotionLayout>(2131363070)?.rebuildScene()
        listOf(
            2131362377,
            2131362744,
            2131362725,
            2131362729
        ).forEach {
            findView<RecyclerView>(it)
                ?.adapter?.notifyDataSetChanged()
        }
    }

    override fun pausePlayer() {
        playerView?.player?.pause()
    }

    override fun onPipModeChanged(isInPictureInPictureMode: Boolean) {
        logDebug("onPictureInPicture $isInPictureInPictureMode")
        // The activity's pipController is told the new mode first. Entering also hides the
        // controller and logs the event.
        topListActivity.pipController.setInPip(isInPictureInPictureMode)
        if (isInPictureInPictureMode) {
            playerView?.hideController()
            topListActivity.pipController.onEnterPip()
            logPipEvent(episode, topListActivity)
        } else {
            topListActivity.pipController.onExitPip()
        }
    }

    /**
     * The current player is released before the new detail loads. Setting isShown makes the first
     * state-3 report of the new episode start playback.
     */
    fun changeEpisode(episodeId: Int, checkPaidVideo: Boolean = true) {
        showProgress()
        getAndroidApplication().stopAndReleasePlayer()
        viewModel.checkPaidVideo = checkPaidVideo
        viewModel.loadEpisodeDetail(episodeId)
        sharedViewModel.isShown = true
    }

    /**
     * Forces the not-added my-list look and refreshes the download button.
     */
    fun resetUserState() {
        updateMyListButton(0)
        downloadButtonHelper.updateEpisode()
    }

    /**
     * Clears the track groups so they are rebuilt for the next stream, and saves the resume
     * position. With auto-continue on, it marks autoNextPending before it advances.
     */
    fun onPlaybackCompleted() {
        viewModel.trackGroups = null
        trackGroups = null
        saveResumePosition(episode.id, playerView?.player)

        if (isAutoContinuePlayback()) {
            getAndroidApplication().autoNextPending = true
            playNext()
        }
    }

    /**
     * The switch shows only when visible is requested and the episode is available. With no
     * network it is always shown, even when visible is false.
     */
    fun updateAutoNextSwitch(visible: Boolean = true) {
        findView<SwitchMaterial>(2131361897)?.setVisibleOrGone(visible && episode.isAvailable())
        if (!isAnyNetworkConnected(activity)) {
            findView<SwitchMaterial>(2131361897)?.show()
        }
    }

    /**
     * Offline, all four navigation buttons are hidden. Play types 1 and 2 take their buttons from
     * the detail's next and previous ids. Type 3 takes them from the lineup list and hides the two
     * chapter buttons. Any other type leaves the buttons as they are.
     */
    fun updateNavigationButtons() {
        if (!isAnyNetworkConnected(activity)) {
            findView<View>(2131362603)?.hide()
            findView<View>(2131362604)?.hide()
            findView<View>(2131362696)?.hide()
            findView<View>(2131362695)?.hide()
            return
        }
        val playType = episode.episodePlayType

        if (playType == 1 || playType == 2) {
            updateNavButtonsFromDetail()
            updateChapterButtonsForMode()
        } else if (playType == 3) {
            updateNavButtonsFromList()
            findView<View>(2131362603)?.hide()
            findView<View>(2131362695)?.hide()
        }
    }

    /**
     * Sets up the view pieces that do not depend on loaded data. The two list sections hidden here
     * are shown later by bindChapters once chapters arrive.
     */
    private fun setupViews() {
        if (activityContext.isTablet()) {
            findView<ImageView>(2131362180)?.setMargins(right = 48)
            findView<ImageView>(2131362158)?.setMargins(left = 48)
        }
        val overlay = view?.findViewById<YouTubeOverlay>(2131363105)
        // While the double-tap animation runs, the controller is disabled and one overlay child is
        // hidden. Both are restored when the animation ends.
        overlay?.setOverlayListener(object : YouTubeOverlay.OverlayListener {
            override fun onAnimationStart() {
                playerView?.useController = false
                overlay.findChild<View>(2131362182)?.hide()
                overlay.visibility = View.VISIBLE
            }

            override fun onAnimationEnd() {
                overlay.visibility = View.GONE
                playerView?.useController = true
                overlay.findChild<View>(2131362182)?.show()
            }
        })
        findView<View>(2131362260)?.hide()
        findView<View>(2131362263)?.hide()
        setupLineupAdapters()
        setupRelatedRecycler()
        setupEpisodeRecyclers()
        findView<AppCompatTextView>(2131362126)?.let { description ->
            val movementMethod = BetterLinkMovementMethod.newInstance()
            // Returning true consumes the link click, so it is not also treated as a tap on the
            // description.
            movementMethod.setOnLinkClickListener { _, url ->
                description.context.openUrl(url!!)
                true
            }
            description.movementMethod = movementMethod
            descriptionCollapsed = true
            description.maxLines = 3
            description.ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * Connects every control on the screen. The auto-next switch gets its checked state before its
     * listener, so setting that initial state sends no analytics.
     */
    private fun setupListeners() {
        updateAutoNextSwitch()
        findView<SwitchMaterial>(2131361897)?.isChecked = isAutoContinuePlayback()
        findView<SwitchMaterial>(2131361897)?.setOnCheckedChangeListener { button, isChecked ->
            onAutoNextChanged(button, isChecked)
        }
        findView<View>(2131362492)?.setOnClickListener { topListActivity.onBackPressed() }
        findView<View>(2131361990)?.setOnClickListener { topListActivity.closePlayer() }
        findView<MotionLayout>(2131363070)?.let { layout ->
            val controller = playerView?.let {
                MiniPlayerController(
                    it,
                    topListActivity,
                    view?.findViewById<RelativeLayout>(2131362493)!!,
                    view?.findViewById<ImageView>(2131362495)!!,
                    view?.findViewById<ImageView>(2131362494)!!,
                    episode.thumbnailUrl.toString()
                ) { findView<ImageView>(2131362667)?.setToggleImage(episode.canPlay(activityContext)) }
            }
            miniPlayerController = controller
            layout.setTransitionListener(controller)
        }
        findView<View>(2131362702)?.setOnClickListener { onProgramClick(it) }
        findView<TextView>(2131362238)?.setOnClickListener { onFollowClick(it) }
        findView<View>(2131362180)?.setOnClickListener { onRewindClick(it) }
        findView<View>(2131362158)?.setOnClickListener { onForwardClick(it) }
        findView<DefaultTimeBar>(2131362177)?.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                // While scrubbing, the label shows the position converted from milliseconds to
                // seconds. For example, 95000 becomes 95.
                findView<TextView>(2131362174)?.text = formatDuration(position / 1000L)
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                // Only large tablets seek when scrubbing stops.
                if (activityContext.isLargeTablet()) {
                    seekTo(position)
                }

                findView<MotionLayout>(2131363070)?.rebuildScene()
                sendNamedEvent("slider_indicator")
            }
        })
        findView<View>(2131362862)?.setOnClickListener { onShareClick(it) }
        findView<TextView>(2131362538)?.setOnClickListener { toggleMyList() }
        findView<View>(2131362080)?.setOnClickListener { onDownloadClick(it) }
        findView<View>(2131362859)?.setOnSafeClick { onQualityClick(it) }
        findView<View>(2131362198)?.setOnClickListener { refreshEpisodeList() }
        findView<View>(2131362204)?.setOnClickListener { refreshUnrankedCarousel() }
        findView<View>(2131362200)?.setOnClickListener { refreshRelatedList() }
        findView<View>(2131362202)?.setOnClickListener { refreshRankedCarousel() }
        setupControllerListeners()
    }

    private fun setupControllerListeners() {
        findView<View>(2131361961)?.setOnClickListener { onInfoClick(it) }
        findView<ImageView>(2131362667)?.setOnClickListener { onPipClick(it) }
        findView<ImageView>(2131361962)?.setOnClickListener { onSpeedClick(it) }
        findView<View>(2131362170)?.setOnClickListener { onPauseClick(it) }
        findView<View>(2131362171)?.setOnClickListener { onPlayClick(it) }
        findView<View>(2131361936)?.setOnClickListener { onRegisterClick(it) }
        findView<View>(2131361935)?.setOnClickListener { onPremiumClick(it) }
        findView<View>(2131362279)?.setOnClickListener { onPremiumClick(it) }
        playerView?.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener {
            onControllerVisibilityChanged(it)
        })
        findView<View>(2131362696)?.setOnClickListener { onPreviousVideoClick(it) }
        findView<View>(2131362604)?.setOnClickListener { onNextVideoClick(it) }
        findView<View>(2131362695)?.setOnClickListener { onPreviousChapterClick(it) }
        findView<View>(2131362603)?.setOnClickListener { onNextChapterClick(it) }
        findView<AppCompatTextView>(2131362126)?.setOnClickListener { onDescriptionClick(it) }
    }

    /**
     * Reports the new switch value to three analytics calls and stores it. playNext and
     * onPlaybackCompleted read the stored value.
     */
    private fun onAutoNextChanged(button: CompoundButton, isChecked: Boolean) {
        sendStatusEvent("play_continue", isChecked)
        sendNamedEvent(if (isChecked) "autonext_on" else "autonext_off")
        logEvent(if (isChecked) "autonext_on" else "autonext_off")
        setAutoContinuePlayback(isChecked)
    }

    private fun onProgramClick(v: View) {
        findView<MotionLayout>(2131363070)?.transitionToState(2131361993)
        topListActivity.openProgram(episode.programId, episode.programName)
    }

    /**
     * When the user is logged out, it marks the follow as pending and opens the login; onResume
     * replays the tap. Otherwise it toggles the follow as an "event" when eventFlg is 1 and as a
     * "program" otherwise.
     */
    private fun onFollowClick(v: View) {
        if (!isLoggedIn()) {
            pendingFollow = true
            navigator.toLogin(activityContext)
            return
        }
        showProgress()
        viewModel.toggleFollow(
            if (episode.eventFlg == 1) "event" else "program",
            episode.programId.toString(),
            { onFollowed(it) },
            { onFollowFailed(it) }
        )
    }

    /**
     * Reloads the detail, and the new followFlg is bound through onEpisodeDetail, which also hides
     * the progress indicator.
     */
    private fun onFollowed(it: FollowEntity) {
        viewModel.loadEpisodeDetail(episode.id)
    }

    /**
     * Hides the progress indicator and passes the status and availability to handleUserStatus.
     */
    private fun onFollowFailed(it: FollowEntity) {
        hideProgress()
        activityContext.handleUserStatus(it.status, it.available, navigator)
    }

    private fun onRewindClick(v: View) {
        val player = playerView?.player
        // Steps 10000 back from currentPosition. seekTo clamps the result, so a value under 10000 lands at 0.
        seekTo(player!!.currentPosition - 10000)
        sendNamedEvent("tap_rewind")
    }

    private fun onForwardClick(v: View) {
        val player = playerView?.player
        // Steps 10000 forward. seekTo clamps the result to duration.
        seekTo(player!!.currentPosition + 10000)
        sendNamedEvent("tap_forward")
    }

    private fun onShareClick(v: View) {
        logEpisodeEvent("tap_share", episode)
        sendEpisodeEvent("tap_share", episode.id)
        shareEpisode()
    }

    /**
     * When the user is logged out, it marks the download as pending and sets returnToPlayer.
     * startDownload is called in both cases, and the download callback is then cleared.
     */
    private fun onDownloadClick(v: View) {
        if (!isLoggedIn()) {
            pendingDownload = true
            topListActivity.returnToPlayer = true
        }
        getAndroidApplication().downloadUtil.startDownload(activityContext, episode, retryCallback = { onFailure(null) })
        getAndroidApplication().downloadUtil.setCallback(null)
    }

    /**
     * Uses the view model's track groups when they are non-empty. A sheet is built only when both
     * the track groups and the selector are present; otherwise qualitySheet becomes null and
     * nothing is shown. A choice in the sheet goes through toTrackIndex and is then applied and
     * saved.
     */
    private fun onQualityClick(v: View) {
        val groups = viewModel.trackGroups
        if (!groups.isNullOrEmpty()) {
            trackGroups = viewModel.trackGroups
        }
        var sheet: TrackSelectionDialogFragment? = null
        if (trackGroups != null) {
            trackSelector?.let {
                sheet = TrackSelectionDialogFragment(getQualityPlay(), false, it) { quality -> applyQuality(toTrackIndex(quality), true) }
            }
        }
        qualitySheet = sheet
        qualitySheet?.show(activityContext.supportFragmentManager, "BottomSheet")
    }

    private fun onInfoClick(v: View) {
        // Large tablets open pane 0. Other devices open panes 1 and then 2.
        if (activityContext.isLargeTablet()) {
            topListActivity.showPane(0)
        } else {
            topListActivity.showPane(1)
            topListActivity.showPane(2)
        }
    }

    private fun onPipClick(v: View) {
        playerView?.hideController()
        topListActivity.enterPip()
    }

    private fun onSpeedClick(v: View) {
        // Opens the speed sheet anchored to the speed button. onSpeedChanged reports each change.
        showPlaybackSpeedSheet(findView<ImageView>(2131361962), playerView?.player) { onSpeedChanged() }
    }

    private fun onSpeedChanged() {
        sendEpisodeSpeedEvent("tap_speedup", episode.id, getChangeSpeed().toString())
        logEventWithBundle("tap_speedup", Bundle().apply { putFloat("playspeed", getChangeSpeed()) })
    }

    private fun onPauseClick(v: View) {
        playerView?.player?.pause()
        updatePlayPauseButtons()
        findView<MotionLayout>(2131363070)?.rebuildScene()
    }

    private fun onPlayClick(v: View) {
        // Paid content with no login opens the login and sets returnToPlayer so that onResume
        // replays the episode. While the activity is interrupted, the tap does nothing.
        if (episode.isPaidContent() && !isLoggedIn()) {
            navigator.toLogin(activityContext)
            topListActivity.returnToPlayer = true
        } else {
            if (topListActivity.isInterrupted()) {
                return
            }
            // On state 4, which the listener treats as completion, seekTo(0L) runs before play(). This is
            // the same call seekTo makes with a clamped target.
            if (playerView?.player?.playbackState == 4) {
                playerView?.player?.seekTo(0L)
            }
            findView<View>(2131362981)?.hide()
            playerView?.player?.play()
            updatePlayPauseButtons()
            findView<MotionLayout>(2131363070)?.rebuildScene()
        }
    }

    private fun onRegisterClick(v: View) {
        navigator.toRegister(activityContext)
        topListActivity.returnToPlayer = true
    }

    private fun onPremiumClick(v: View) {
        // Reads the premium image URL and title from the cached detail. openPremiumPage receives
        // the URL as its url argument.
        val imageUrl = viewModel.episodeDetailData.value?.contentData?.nmsPremiumImageUrl.toString()
        val title = viewModel.episodeDetailData.value?.contentData?.nmsPremiumTitle
        openPremiumPage(imageUrl, title.toString())
        topListActivity.returnToPlayer = true
    }

    private fun openPremiumPage(url: String, title: String) {
        // The lambda given to openExternalLink passes the same title and URL to
        // navigator.sendLink.
        activityContext.openExternalLink(url) {
            navigator.sendLink(activityContext, title, url)
        }
    }

    private fun onControllerVisibilityChanged(visibility: Int) {
        // isControllerFullyVisible chooses between showScrubber() and hideScrubber(true) on the time bar.
        // In picture-in-picture, hideController() runs on
        // every change, the same call made when entering it.
        if (playerView?.isControllerFullyVisible == true) {
            findView<DefaultTimeBar>(2131362177)?.showScrubber()
        } else {
            findView<DefaultTimeBar>(2131362177)?.hideScrubber(true)
        }
        if (topListActivity.pipController.isInPip()) {
            playerView?.hideController()
        }
    }

    /**
     * The previous and next taps below log "tap_lineup" or "tap_chapter", send a named event and
     * then move through the episodes or chapters.
     */
    private fun onPreviousVideoClick(v: View) {
        logEpisodeEvent("tap_lineup", episode)
        sendNamedEvent("previous_video")
        playPrevious()
    }

    private fun onNextVideoClick(v: View) {
        logEpisodeEvent("tap_lineup", episode)
        sendNamedEvent("next_video")
        playNext()
    }

    private fun onPreviousChapterClick(v: View) {
        logEpisodeEvent("tap_chapter", episode)
        sendNamedEvent("previous_chapter")
        skipToPreviousChapter()
    }

    private fun onNextChapterClick(v: View) {
        logEpisodeEvent("tap_chapter", episode)
        sendNamedEvent("next_chapter")
        skipToNextChapter()
    }

    private fun onDescriptionClick(v: View) {
        findView<AppCompatTextView>(2131362126)?.let {
            // Switches between unlimited lines and 3 lines. Starting collapsed, a tap sets
            // Int.MAX_VALUE and leaves descriptionCollapsed false.
            it.maxLines = if (descriptionCollapsed) Int.MAX_VALUE else 3
            descriptionCollapsed = !descriptionCollapsed
            updateDescriptionToggle(false)
        }
    }

    /**
     * Reads the shared value instead of the parameter. The button is reset to not added when that
     * value is null or equals this episode's id; any other id leaves it unchanged.
     */
    private fun onMyListRemoved(episodeId: Int?) {
        val removedId = sharedViewModel.selectedIndexData.value
        if (removedId != null) {
            if (removedId == episode.id) {
                updateMyListButton(0)
            }
        } else {
            updateMyListButton(0)
        }
    }

    private fun updateDescriptionToggle(firstTime: Boolean) {
        findView<AppCompatTextView>(2131362126)?.let {
            it.setDrawableRight(
                if (it.lineCount <= 3) 0 else if (it.lineCount > it.maxLines) 2131231005 else 2131231006
            )
        }
        findView<MotionLayout>(2131363070)?.rebuildScene()
    }

    /**
     * A player in state 4 counts as not playing even when playWhenReady is true. With no player, the play
     * button is shown.
     */
    private fun updatePlayPauseButtons(
        isPlaying: Boolean = playerView?.player?.let { it.playWhenReady && it.playbackState != 4 } == true
    ) {
        // One of the two buttons is shown, and then hidePlayButtonsIfLocked can hide both.
        findView<View>(2131362170)?.setVisibleOrGone(isPlaying)
        findView<View>(2131362171)?.setVisibleOrGone(!isPlaying)
        hidePlayButtonsIfLocked()
    }

    /**
     * The quality button is hidden first, and showPlayerControls may show it again. A downloaded
     * episode in state 3 plays from the local player, but only for premium members or for
     * non-rental episodes. Everything else is prepared from the streaming URL.
     */
    private fun setupPlayer() {
        findView<View>(2131362859)?.setVisibleOrGone(false)
        // This check reads topListActivity.episodeView, not this fragment's episode.
        if (topListActivity.episodeView.isRental()) showPremiumGuide() else showPlayerControls()

        if (isOfflinePlayable()) {
            if (isPremiumMembership() || !episode.isRental()) {
                playerView?.player = getAndroidApplication().getPlayer(episode, true)
                if (activityContext.isLargeTablet()) {
                    updateTimeBar()
                }
            }
        } else {
            preparePlayer(episode.streamingUrl)
        }

        // Attaches the listener and speed to whichever player is now set, then refreshes the
        // navigation buttons.
        attachPlayer()
        updateNavigationButtons()
    }

    private fun onMyListPosted(postMyListEntity: PostMyListEntity) {
        // Success needs status 200 and available. The direction is taken from isRegisteringMyList,
        // and both the episode and the cached detail are updated so that a recreated view matches.
        if (postMyListEntity.status == 200 && postMyListEntity.available) {
            pendingMyListRegister = false
            if (!isRegisteringMyList) {
                episode.favoriteAble = 0
                viewModel.episodeDetailData.value?.episodes?.favoriteFlg = 0
            } else {
                episode.favoriteAble = 1
                viewModel.episodeDetailData.value?.episodes?.favoriteFlg = 1
            }
            updateMyListButton()
        } else {
            // On failure, an optimistic add is undone and the status is passed to
            // handleUserStatus.
            revertMyList()
            activityContext.handleUserStatus(postMyListEntity.status, postMyListEntity.available, navigator)
        }
    }

    fun updateTimeBar() {
        // Without a player, duration, position and buffered all stay 0.
        val player = playerView?.player
        var buffered = 0L
        val duration = player?.duration ?: 0L
        val position = player?.currentPosition ?: 0L
        if (player != null) {
            buffered = player.bufferedPosition
        }
        findView<DefaultTimeBar>(2131362177)?.setDuration(duration)
        findView<DefaultTimeBar>(2131362177)?.setPosition(position)
        findView<DefaultTimeBar>(2131362177)?.setBufferedPosition(buffered)
        // refreshes the time bar once a second while it is on screen
        handler.removeCallbacks(timeBarUpdater)
        if (findView<DefaultTimeBar>(2131362177) != null) {
            handler.postDelayed(timeBarUpdater, 1000L)
        }
    }

    /**
     * Maps the saved quality to a group index. With 3 groups getQualityPlay() is used as is. With 2
     * groups the result is 1 only for quality 2, otherwise 0. Any other size gives 0.
     */
    private fun defaultTrackIndex(): Int {
        val size = trackGroups!!.size
        var index = 0
        if (size != 2) {
            if (size == 3) {
                index = getQualityPlay()
            }
        } else {
            val quality = getQualityPlay()
            if (quality != 0 && quality != 1 && quality == 2) {
                index = 1
            }
        }
        return index
    }

    private fun toTrackIndex(pos: Int): Int {
        // Maps a sheet position to a stored quality value, and 4 stays 4. One group gives 2. Two
        // groups give 1 for position 0 and 2 otherwise. Three groups give the position itself, and
        // any other size gives 4. For example, with 2 groups, position 1 gives 2, which
        // defaultTrackIndex then turns into group 1.
        if (pos == 4) return 4
        return when (trackGroups!!.size) {
            1 -> 2
            2 -> if (pos == 0) 1 else 2
            3 -> pos
            else -> 4
        }
    }

    /**
     * All three are required: a login, a downloaded file and download state 3.
     */
    private fun isOfflinePlayable(): Boolean =
        isLoggedIn() && getAndroidApplication().downloadUtil.isDownloaded(episode) &&
                downloadButtonHelper.getDownloadState(episode) == 3

    /**
     * True only in picture-in-picture mode on a device that supports it, with no network.
     */
    private fun shouldRebindInPip(): Boolean =
        topListActivity.isInPictureInPictureMode &&
                topListActivity.isPipSupported() &&
                !isAnyNetworkConnected(activity)

    /**
     * A value of 1 marks the episode as added and any other value marks it as not added. Both the
     * episode and the cached detail are written before the button is redrawn.
     */
    private fun applyMyListState(postMyListValue: Int) {
        if (postMyListValue == 1) {
            episode.favoriteAble = 1
            viewModel.episodeDetailData.value?.episodes?.favoriteFlg = 1
        } else {
            episode.favoriteAble = 0
            viewModel.episodeDetailData.value?.episodes?.favoriteFlg = 0
        }
        updateMyListButton()
    }

    /**
     * failure can be null, because download retries pass null. A network error stays silent for
     * non-premium or logged-out users, and nothing is shown when the episode can play offline.
     * Otherwise the message depends on whether a download was pending.
     */
    private fun onFailure(failure: Failure?) {
        hideProgress()
        if (failure == Failure.NetworkError && !isPremiumMembership()) return
        if (failure == Failure.NetworkError && !isLoggedIn()) return
        if (isOfflinePlayable()) return

        val errorMessage: String

        if (pendingDownload) {
            pendingDownload = false
            errorMessage = getString(2132017307)
        } else {
            errorMessage = getString(2132017665)
        }

        failure.showErrorDialog(this, errorMessage)
    }

    /**
     * Consumes the flag once. It shows the episode as added only when the user is now logged in,
     * and marks that state as optimistic so that a failed post reverts it.
     */
    private fun applyPendingMyList() {
        if (pendingMyListAfterLogin) {
            pendingMyListAfterLogin = false
            if (isLoggedIn()) {
                myListOptimistic = true
                applyMyListState(1)
            }
        }
    }

    /**
     * Passed as the callback of loadEpisodeList. It hides the previous and next video buttons and
     * the auto-next switch.
     */
    private fun hideLineupNavigation() {
        findView<View>(2131362696)?.hide()
        findView<View>(2131362604)?.hide()
        updateAutoNextSwitch(false)
    }

    /**
     * Hides the playback buttons, the time bar and the quality button. It also turns off
     * hide-on-touch, double tap and the rewind and fast-forward buttons, so a locked episode
     * cannot be controlled.
     */
    private fun disablePlayerControls() {
        findView<View>(2131362171)?.hide()
        findView<View>(2131362170)?.hide()
        findView<DefaultTimeBar>(2131362177)?.hide()
        findView<View>(2131362146)?.hide()
        findView<View>(2131362859)?.hide()
        updateAutoNextSwitch(false)
        playerView?.controllerHideOnTouch = false
        (playerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(false)
        miniPlayerController?.setDoubleTapEnabled(false)
        playerView?.setShowRewindButton(false)
        playerView?.setShowFastForwardButton(false)
    }

    private fun playNextEpisode() {
        // Does nothing when the cached detail has no next id.
        viewModel.episodeDetailData.value?.episodes?.nextEpisodeId?.let { changeEpisode(it.toInt()) }
    }

    private fun playPreviousEpisode() {
        viewModel.episodeDetailData.value?.episodes?.prevEpisodeId?.let { changeEpisode(it.toInt()) }
    }

    /**
     * When the current episode is not in the list, indexOf(null) gives -1 and the first entry
     * plays. For example, a current episode at index 2 of 5 plays index 3, and the last entry does
     * nothing.
     */
    private fun playNextInList() {
        val entity = viewModel.episodeListData.value ?: return
        val episodes = entity.episodes ?: return
        val current = episodes.firstOrNull { it.episodeId == episode.id }
        val index = episodes.indexOf(current) + 1
        if (index <= episodes.size - 1) {
            changeEpisode(episodes[index].episodeId)
        }
    }

    /**
     * When the current episode is not in the list, the index is -2. The first entry gives -1, so
     * in both cases nothing plays.
     */
    private fun playPreviousInList() {
        val entity = viewModel.episodeListData.value ?: return
        val episodes = entity.episodes!!
        val current = episodes.firstOrNull { it.episodeId == episode.id }
        val index = episodes.indexOf(current) - 1
        if (index >= 0) {
            changeEpisode(episodes[index].episodeId)
        }
    }

    /**
     * Unless the download state is 3, the quality is saved only when isSave is true. Quality 4
     * resets the parameters to a fresh selector's defaults, and any other value selects the group
     * from defaultTrackIndex, which reads the stored quality. A download in state 3 always selects
     * group 0.
     */
    private fun applyQuality(quality: Int, isSave: Boolean) {
        val defaultSelector = DefaultTrackSelector(activityContext, AdaptiveTrackSelection.Factory())
        if (downloadButtonHelper.getDownloadState(episode) != 3) {
            trackGroups?.let {
                if (isSave) setQualityPlay(quality)
                var index = 0
                if (quality != 4) index = defaultTrackIndex()
                if (quality == 4) {
                    trackSelector?.setParameters(defaultSelector.parameters.buildUpon().build())
                } else {
                    selectTrack(index, defaultSelector, it)
                }
            }
            return
        }
        trackGroups?.let { selectTrack(0, defaultSelector, it) }
    }

    private fun selectTrack(q: Int, trackSelector: DefaultTrackSelector, tracksGr: ArrayList<Pair<TrackGroup, Int>>) {
        // Starts from a fresh selector's default parameters, clears overrides of type 2, selects
        // group q with q as the track index inside it and forces the highest supported bitrate.
        // The result is applied to the player's selector held in the field, not to the parameter.
        this.trackSelector?.setParameters(trackSelector.parameters.buildUpon().clearOverridesOfType(2).addOverride(TrackSelectionOverride(tracksGr[q].first, q)).setForceHighestSupportedBitrate(true).build())
    }

    /**
     * Returns at once when the episode has no streaming URL. Otherwise it detaches the old player,
     * keeping the last frame on reset, and then attaches a player for the episode.
     */
    private fun preparePlayer(episodeUrl: String) {
        if (episode.streamingUrl.isEmpty()) return
        trackGroups = null
        playerView?.setKeepContentOnPlayerReset(true)
        playerView?.player = null
        playerView?.let {
            episode.streamingUrl = episodeUrl
            it.player = getAndroidApplication().getPlayer(episode, false)
        }

        if (activityContext.isLargeTablet()) {
            updateTimeBar()
        }
    }

    /**
     * Merges the tracker's download date and play limit into the episode, then refreshes the
     * download and quality state. Removing the tracker listener before adding it keeps a single
     * registration. After that it fills the texts and images and attaches the player.
     */
    private fun bindEpisode() {
        tracker.getDownload2(episode.id)?.let {
            val view = getDownloadedEpisode(it)
            episode.downloadDate = view.downloadDate
            episode.downloadPlayLimit = view.downloadPlayLimit
        }

        episode.applyDownloadState(activityContext)
        downloadButtonHelper.updateEpisode(episode)
        tracker.removeListener(this)
        tracker.addListener(this)
        updateQualityButton()

        val view = episode
        findView<TextView>(2131362134)?.text = view.episodeName
        findView<TextView>(2131362127)?.text = view.episodeName
        findView<ImageView>(2131362981)?.loadImageThumbnail(view.thumbnailUrl)
        view.thumbnailUrl?.let { miniPlayerController?.setCurrentThumbUrl(it) }
        miniPlayerController?.setLocked(!episode.isAvailable())
        findView<TextView>(2131362125)?.text = view.broadcastDate
        findView<AppCompatTextView>(2131362126)?.let { view.applyLinks(it) }
        updateDescriptionToggle(true)
        findView<TextView>(2131362706)?.text = view.programName
        findView<ImageView>(2131362704)?.loadProgramImage(view.programLogoUrl)
        findView<TextView>(2131362238)?.let {
            // Program id 6 hides the follow view, and every other id shows it.
            if (view.programId == 6) it.hide() else it.show()
            it.setFollowState(episode.followFlg)
        }
        findView<TextView>(2131362129)?.text = view.episodeName
        findView<TextView>(2131362128)?.text = view.programName
        attachPlayer()
        bindMyListButton()
        findView<ImageView>(2131362667)?.setToggleImage(episode.canPlay(activityContext))
        // An unavailable episode with the paid check on switches the activity to player mode 1
        // when online. Offline it shows a message and clears the check, so that message appears
        // only once.
        if (viewModel.checkPaidVideo && !episode.isAvailable()) {
            if (isAnyNetworkConnected(activityContext)) {
                topListActivity.setPlayerMode(1, false)
            } else {
                activityContext.showTitleAndMessageResId(2132017651, 2132017652)
                viewModel.checkPaidVideo = false
            }
        }
        // A non-playable episode pauses the player when isPlaying is true and shows the thumbnail
        // 2131362981.
        if (!episode.isAvailable()) {
            if (playerView?.player?.isPlaying == true) {
                playerView?.player?.pause()
            }
            findView<ImageView>(2131362981)?.show()
        }
        if (activityContext.isLargeTablet()) {
            // On large tablets the player mode is 1 for an unavailable episode and 2 otherwise.
            topListActivity.setPlayerMode(if (!episode.isAvailable()) 1 else 2, false)
        }
        getAndroidApplication().ensurePlayerSetup()
    }

    /**
     * Copies the detail into the episode and then binds it, sets up the player, fills the chapters
     * or lineup and loads recommendations. The progress indicator is hidden last.
     */
    private fun onEpisodeDetail(entity: EpisodeDetailEntity) {
        entity.episodes?.let { episode.bindEpisodeDetail(it) }
        bindEpisode()
        setupPlayer()
        bindChapters(entity)
        loadRecommend()
        viewModel.onEpisodeLoaded()
        if (returnedFromLogin) {
            applyPendingMyList()
        }
        findView<MotionLayout>(2131363070)?.rebuildScene()
        hideProgress()
    }

    private fun playNext() {
        if (!isAnyNetworkConnected(activity)) {
            // Offline, the next episode comes from downloads in state 3, ordered by startTimeMs descending
            // and reversed when getAutoDownloadSort() is "asc". The last entry has no next.
            val downloads = tracker.downloadList
            if (downloads.size > 1) {
                // Entries are sorted only when there is more than one, using the descending
                // comparator below.
                downloads.sortWith(DownloadEntryComparator())
            }

            var episodes = downloads.filter { it.state == 3 }.map { download ->
                getDownloadedEpisode(download).also { it.downloadDate = download.updateTimeMs }
            }.toMutableList()
            if (getAutoDownloadSort() == "asc") {
                episodes = episodes.reversed().toMutableList()
            }
            // Only the entry that matches the current episode and is not the last one triggers the
            // delayed playback of the next entry.
            episodes.forEachIndexed { index, view ->
                if (episode.id == view.id && index < episodes.size - 1) {
                    val next = episodes[index + 1]
                    getAndroidApplication().stopAndReleasePlayer()
                    val play = { playDownloaded(next) }
                    play.postDelayed2()
                }
            }
        } else {
            val playType = episode.episodePlayType

            // Online, play types 1 and 2 use the detail's next id and type 3 uses the lineup list.
            // Other types do nothing.
            if (playType == 1 || playType == 2) playNextEpisode()
            else if (playType == 3) playNextInList()
        }
    }

    private fun playDownloaded(view: EpisodeView) {
        // Opens the downloaded episode collapsed and makes sure the application's player is set
        // up.
        topListActivity.playEpisode(view, startExpanded = false)
        getAndroidApplication().ensurePlayerSetup()
    }

    private fun playPrevious() {
        val playType = episode.episodePlayType

        if (playType == 1 || playType == 2) playPreviousEpisode()
        else if (playType == 3) playPreviousInList()
    }

    /**
     * Binds the overlay, buttons and mini player to the current player. Removing the listener
     * before adding it keeps one registration, however many times binding repeats.
     */
    private fun attachPlayer() {
        playerView?.player?.let { player ->
            view?.findViewById<YouTubeOverlay>(2131363105)?.bindPlayer(player)
            updatePlayPauseButtons()
            miniPlayerController?.updateProgress()
            miniPlayerController?.refreshPauseIcon()
            player.removeListener(playerListener)
            player.addListener(playerListener)
        }
        // The saved speed from the view model is applied whether or not a player is present.
        playerView?.player?.applySavedSpeed(findView<ImageView>(2131361962), viewModel.playbackSpeed)
    }

    private fun seekTo(position: Long) {
        // Returns without seeking when there is no player.
        if (playerView?.player == null) return
        val player = playerView?.player!!
        val duration = player.duration
        var target = position
        // Clamps the target into 0..duration. With duration at 60000, a target of 65000 becomes 60000 and
        // -3000 becomes 0.
        if (target >= duration) target = duration
        if (target <= 0L) target = 0L
        playerView?.player?.seekTo(target)
    }

    private fun toggleMyList() {
        // When the user is logged out, it sets the pending flags and returnToPlayer before opening
        // the login, so that both bindMyListButton and applyPendingMyList can complete the add
        // afterwards.
        if (!isLoggedIn()) {
            pendingMyListRegister = true
            pendingMyListLogin = true
            topListActivity.returnToPlayer = true
            navigator.toLogin(activityContext)
            pendingMyListAfterLogin = true
        } else {
            // The direction is chosen by the button text. Text 2132017608 is the text
            // updateMyListButton sets for favoriteAble 1, so it means remove.
            if (findView<TextView>(2131362538)?.text == getString(2132017608)) {
                isRegisteringMyList = false
                viewModel.postMyList(PostMyListParam("delete", episode.id))
                logEpisodeEvent("delete_mylist", episode)
                sendEpisodeEvent("delete_mylist", episode.id)
            } else {
                isRegisteringMyList = true
                viewModel.postMyList(PostMyListParam("regist", episode.id))
                logEpisodeEvent("add_mylist", episode)
                sendEpisodeEvent("add_mylist", episode.id)
            }
            sharedViewModel.setVisible(true)
        }
    }

    /**
     * Offline, nothing is bound. Play type 1 shows the detail's chapters when there are any. Any
     * other type hides the chapters and loads the lineup with a limit of 999, passing an empty
     * string when the broadcast date is missing.
     */
    private fun bindChapters(entity: EpisodeDetailEntity) {
        if (!isAnyNetworkConnected(activity)) return
        val detail = entity.episodes
        if (detail != null && detail.episodePlayType == 1) {
            findView<View>(2131362263)?.hide()
            val chapters = entity.episodes?.chapters
            if (!chapters.isNullOrEmpty()) {
                findView<View>(2131362260)?.show()
                chapterAdapter.set(chapters.map { CaptionItem(it.chapterTitle, it.chapterThumbnailUrl, it.seekSec) })
            } else {
                findView<View>(2131362260)?.hide()
            }
        } else {
            findView<View>(2131362260)?.hide()
            val lineupPath = EnvironmentRegistry.getValues()["lup"] ?: throw IllegalStateException("")
            viewModel.loadEpisodeList(
                EpisodeListLineUpParam("lup", episode.id, episode.cornerId, 999, episode.broadcastDate ?: "")
            ) { hideLineupNavigation() }
        }
    }

    /**
     * Reads the activity's episodeView. A rental episode for a non-premium member hides both the
     * play and pause buttons.
     */
    private fun hidePlayButtonsIfLocked() {
        if (topListActivity.episodeView.isRental() && !isPremiumMembership()) {
            findView<View>(2131362171)?.hide()
            findView<View>(2131362170)?.hide()
        }
    }

    private fun updateQualityButton() {
        // Download state 3 shows the second icon and disables the quality button, and every other
        // state enables it.
        if (downloadButtonHelper.getDownloadState(episode) != 3) {
            findView<ImageView>(2131362859)?.setImageResource(2131231135)
            findView<View>(2131362859)?.isEnabled = true
        } else {
            findView<ImageView>(2131362859)?.setImageResource(2131231136)
            findView<View>(2131362859)?.isEnabled = false
        }
    }

    /**
     * The default reads episode.favoriteAble. resetUserState passes 0 to force the not-added look.
     */
    private fun updateMyListButton(favoriteAble: Int = episode.favoriteAble) {
        if (favoriteAble == 1) {
            findView<TextView>(2131362538)?.text = getString(2132017608)
            findView<TextView>(2131362538)?.setDrawableLeft(2131231016)
        } else {
            findView<TextView>(2131362538)?.text = getString(2132017607)
            findView<TextView>(2131362538)?.setDrawableLeft(2131231076)
        }
    }

    private fun shareEpisode() {
        // Builds a plain-text send intent with the episode name as the subject and its webUrl as
        // the text. The chooser is titled with the episode name.
        val intent = Intent("android.intent.action.SEND").apply {
            type = "text/plain"
            addFlags(0x80000)
            putExtra("android.intent.extra.SUBJECT", episode.episodeName)
            putExtra("android.intent.extra.TEXT", episode.webUrl)
        }
        startActivity(Intent.createChooser(intent, episode.episodeName))
    }

    /**
     * Reverts only an optimistic add, and clears the flag first.
     */
    private fun revertMyList() {
        if (myListOptimistic) {
            myListOptimistic = false
            applyMyListState(0)
        }
    }

    /**
     * Hides every guide view first, then shows one guide variant. setInterrupted(showGuide) blocks
     * onPlayClick and auto-play while the guide is shown.
     */
    private fun showPremiumGuide() {
        findView<View>(2131362279)?.hide()
        findView<TextView>(2131362278)?.hide()
        findView<TextView>(2131361936)?.hide()
        findView<TextView>(2131363056)?.hide()
        findView<TextView>(2131363057)?.hide()
        findView<TextView>(2131361935)?.hide()

        // Reduces to !(episode.isRental() && isPremiumMembership()), so the guide shows for every case
        // except a premium episode watched by a premium member.
        val showGuide = !(episode.isRental() && (!episode.isRental() || isPremiumMembership()))

        // The condition reduces to isLoggedIn() && !isMobileMember(). Non-premium members in that
        // case get the 2132017667, 2132017671 and 2132017668 texts, and premium members get the
        // controls. Everyone else gets the 2132017670 register variant.
        if (isLoggedIn() && (!isLoggedIn() || !isMobileMember())) {
            if (!isPremiumMembership()) {
                disablePlayerControls()
                findView<View>(2131362279)?.hide()
                findView<TextView>(2131363056)?.setVisibleOrGone(showGuide)
                findView<TextView>(2131363056)?.setText(2132017667)
                findView<TextView>(2131363057)?.setVisibleOrGone(showGuide)
                findView<TextView>(2131363057)?.setText(2132017671)
                findView<TextView>(2131362278)?.setVisibleOrGone(showGuide)
                findView<TextView>(2131361935)?.setVisibleOrGone(showGuide)
                findView<TextView>(2131361935)?.setText(2132017668)
                topListActivity.setInterrupted(showGuide)
            } else if (isPremiumMembership()) {
                showPlayerControls()
            }
        } else {
            disablePlayerControls()
            findView<View>(2131362279)?.setVisibleOrGone(showGuide)
            findView<TextView>(2131363056)?.setVisibleOrGone(showGuide)
            findView<TextView>(2131363056)?.setText(2132017667)
            findView<TextView>(2131363057)?.setVisibleOrGone(showGuide)
            findView<TextView>(2131363057)?.setText(2132017671)
            findView<TextView>(2131361936)?.setVisibleOrGone(showGuide)
            findView<TextView>(2131361936)?.setText(2132017670)
            topListActivity.setInterrupted(showGuide)
        }

        // showController() runs when the guide is hidden or the controller was visible at the last pause. The
        // timeout is 3000 ms.
        if (!showGuide || viewModel.controllerVisible) playerView?.showController()
        playerView?.controllerShowTimeoutMs = 3000
    }

    private fun loadRecommend() {
        // Online only, it asks for 6 recommendations for the current episode and corner.
        if (isAnyNetworkConnected(activity)) {
            viewModel.loadRelatedEpisodes(EpisodeListLineUpParam("reco", episode.id, episode.cornerId, 6))
        }
    }

    /**
     * Logged-out users always see the not-added look. After a login that began from the my-list
     * button, one register post is sent, but only when the button does not already show the added
     * text.
     */
    private fun bindMyListButton() {
        if (isLoggedIn()) {
            updateMyListButton()
        } else {
            findView<TextView>(2131362538)?.text = getString(2132017607)
            findView<TextView>(2131362538)?.setDrawableLeft(2131231076)
        }

        if (pendingMyListRegister && isLoggedIn() && pendingMyListLogin) {
            pendingMyListRegister = false
            pendingMyListLogin = false
            if (findView<TextView>(2131362538)?.text != getString(2132017608)) {
                isRegisteringMyList = true
                viewModel.postMyList(PostMyListParam("regist", episode.id))
                logEpisodeEvent("add_mylist", episode)
                sendEpisodeEvent("add_mylist", episode.id)
            }
        }
    }

    private fun showPlayerControls() {
        findView<View>(2131362171)?.show()
        findView<TextView>(2131363056)?.hide()
        findView<TextView>(2131363057)?.hide()
        findView<TextView>(2131361936)?.hide()
        findView<TextView>(2131361935)?.hide()
        findView<TextView>(2131362278)?.hide()
        findView<View>(2131362279)?.hide()

        // Reduces to !isPaidContent() || isLoggedIn() || (isRental() && isPremiumMembership()).
        // For example, paid non-rental content with no login gives false, which locks the controls
        // and marks the activity as interrupted.
        val enabled = !episode.isPaidContent() || episode.isPaidContent() && isLoggedIn() ||
                episode.isRental() && isPremiumMembership()
        findView<View>(2131362859)?.setVisibleOrGone(enabled)
        topListActivity.setInterrupted(!enabled)
        playerView?.setShowRewindButton(enabled)
        playerView?.setShowFastForwardButton(enabled)
        playerView?.controllerHideOnTouch = enabled
        (playerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(enabled)
        miniPlayerController?.setDoubleTapEnabled(enabled)
        findView<DefaultTimeBar>(2131362177)?.setVisibleOrGone(enabled)
        findView<View>(2131362146)?.setVisibleOrGone(enabled)
        findView<View>(2131361961)?.setVisibleOrGone(enabled)
        // showController() runs when controls are disabled or were visible at the last pause.
        if (!enabled || viewModel.controllerVisible) playerView?.showController()
        playerView?.controllerShowTimeoutMs = 3000
        // Keeps the screen on while controls are shown.
        playerView?.keepScreenOn = true
    }

    private fun showAllEpisodes(entity: EpisodeListEntity) {
        // Tablets get status items and other devices get plain episode items.
        entity.episodes?.let { episodes ->
            unrankedAdapter.set(episodes.map {
                if (activityContext.isTablet()) EpisodeStatusItem(it) else EpisodeItem(it)
            })
        }
        val episodes = entity.episodes
        if (!episodes.isNullOrEmpty()) {
            findView<View>(2131362266)?.show()
            findView<TextView>(2131362745)?.apply {
                text = getString(2132017833, episodes.size)
                // The count text and the expand icon appear only above 3 episodes. For example, 3
                // episodes keep them hidden and 4 show them.
                setVisibleOrGone(episodes.size > 3)
            }
            findView<ImageView>(2131362203)?.setVisibleOrGone(episodes.size > 3)
            bindLineupList(episodes)
        } else {
            findView<View>(2131362266)?.hide()
        }
        findView<MotionLayout>(2131363070)?.rebuildScene()
    }

    /**
     * Function object that forwards a my-list post result to onMyListPosted.
     */
    private class UpdatePostMyListRef(private val fragment: EpisodeDetailsFragment) : (PostMyListEntity) -> Unit {
        override fun invoke(p0: PostMyListEntity) {
            fragment.onMyListPosted(p0)
        }
    }

    /**
     * Forwards a related-episodes result by refreshing the related list. The result itself is not
     * read.
     */
    private class ShowRelatedEpisodesRef(private val fragment: EpisodeDetailsFragment) : (EpisodeListEntity) -> Unit {
        override fun invoke(p0: EpisodeListEntity) {
            fragment.refreshRelatedList()
        }
    }

    /**
     * Forwards a lineup result to showAllEpisodes.
     */
    private class ShowLineupEpisodesRef(private val fragment: EpisodeDetailsFragment) : (EpisodeListEntity) -> Unit {
        override fun invoke(p0: EpisodeListEntity) {
            fragment.showAllEpisodes(p0)
        }
    }

    /**
     * Forwards a detail result to onEpisodeDetail.
     */
    private class RenderEpisodeDetailRef(private val fragment: EpisodeDetailsFragment) : (EpisodeDetailEntity) -> Unit {
        override fun invoke(p0: EpisodeDetailEntity) {
            fragment.onEpisodeDetail(p0)
        }
    }

    /**
     * Forwards a failure, possibly null, to onFailure.
     */
    private class HandleFailureRef(private val fragment: EpisodeDetailsFragment) : (Failure?) -> Unit {
        override fun invoke(p0: Failure?) {
            fragment.onFailure(p0)
        }
    }

    /**
     * Adapts a function to an [Observer]; two adapters are equal when they wrap equal functions.
     */
    private class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        override fun onChanged(value: T) {
            function(value)
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Observer<*> && other is FunctionAdapter) {
                getFunctionDelegate() == other.getFunctionDelegate()
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }
    }

    /**
     * Orders entries by descending [Download.startTimeMs].
     */
    class DownloadEntryComparator : Comparator<Download> {
        override fun compare(a: Download, b: Download): Int {
            // Arguments are swapped (b before a), so the order is descending: startTimeMs values 3, 1, 2
            // sort as 3, 2, 1.
            return compareValues(b.startTimeMs, a.startTimeMs)
        }
    }

    /**
     * Registers the fragment's playerView as the picture-in-picture animation hint when the view
     * exists. trackPipAnimationHintView suspends while tracking, so the repeatOnLifecycle block
     * stops it when the lifecycle leaves STARTED.
     */
    private class PipHintTask(private val fragment: EpisodeDetailsFragment) {
        suspend operator fun invoke(scope: CoroutineScope) {
            val playerView = fragment.playerView
            if (playerView != null) {
                val activity: TopListActivity = fragment.topListActivity
                activity.trackPipAnimationHintView(playerView)
            }
        }
    }

    /**
     * Supplies the hosting activity's [ViewModelStore].
     */
    private class ActivityViewModelStoreProducer(private val thisActivityViewModels: Fragment) : Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            return thisActivityViewModels.requireActivity().viewModelStore
        }
    }

    /**
     * Supplies the hosting activity's default [ViewModelProvider.Factory].
     */
    private class ActivityViewModelFactoryProducer(private val thisActivityViewModels: Fragment) : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory {
            return thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
        }
    }

    /**
     * Supplies [CreationExtras] from the given producer, falling back to the hosting
     * activity's default extras when there is no producer or it returns null.
     */
    private class ActivityExtrasProducer(private val extrasProducer: Function0<CreationExtras?>?, private val thisActivityViewModels: Fragment) : Function0<CreationExtras> {
        override fun invoke(): CreationExtras {
            var extras: CreationExtras? = extrasProducer?.invoke()
            if (extras == null) {
                extras = thisActivityViewModels.requireActivity().defaultViewModelCreationExtras
            }

            return extras
        }
    }

    /** A foldable device reports a hinge angle sensor. */
    private fun Context.isFoldable(): Boolean =
        Build.VERSION.SDK_INT >= 30 && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)

    /** A large tablet has a smallest width of 720dp or more. */
    private fun Context.isLargeTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 720

    private fun updateRelatedVisibility() {
        // The related section is shown only while the related list has episodes.
        view?.findViewById<View>(R.id.relateds)
            ?.setVisibleOrGone(!viewModel.relatedEpisodesData.value?.episodes.isNullOrEmpty())
    }

    /**
     * Loads the episode-detail carousels. Each answer binds both carousel sections; a section stays
     * hidden while its carousel has no episodes.
     */
    private fun setupScreen() {
        // Observed with the view's lifecycle, so it ends with the view. The observer is registered
        // before loadCarousel, so it receives the result of that load.
        viewLifecycleOwner.observeData(viewModel.carouselData) {
            bindUnrankedCarousel()
            bindRankedCarousel()
        }
        viewModel.loadCarousel()
    }

    companion object {
        /**
         * The bundle may carry INTENT_EXTRA_EXPAND_EPISODE for onViewCreated. A null bundle leaves
         * arguments null, so the layout goes to the non-expanded state.
         */
        fun newInstance(bundle: Bundle?): EpisodeDetailsFragment {
            val fragment = EpisodeDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
