/*
 * Plays a live program episode for premium viewers and runs its live comment chat. The player
 * comes from the application object, and its track selector drives quality switching, time-shift
 * seeking and a one-second time-bar refresh. onCreate sets observers on two view models; their
 * liveDetail, chatInfo, chatUserInfo and failure callbacks feed applyLiveDetails, applyChatInfo,
 * applyUserInfo and onLoadError. onResume usually calls refreshPlaybackState, which either
 * releases the player or loads the stream, and then always calls updateControlVisibility; that
 * method binds every button once, guarded by controlsBound. Chat state is shared between the
 * nextToken cursor, two item adapters and two subscription jobs that are cancelled before they are
 * restarted.
 */
package jp.co.fendevo.webapi.v4.features.detail

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import androidx.media3.ui.TimeBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.comment.AdminActionSubscription
import app.comment.Comment
import com.google.android.material.bottomsheet.BottomSheetDialog
import sheet.OptionDialogFragment as OptionsDialog
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.exception.PremiumRequiredFailure
import app.ui.items.CommentItem
import app.ui.items.LoadingItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.*
import jp.co.fendevo.webapi.v4.core.interactor.LiveDetailParam
import jp.co.fendevo.webapi.v4.core.model.ChatInfoEntity
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.core.view.TrackSelectionDialogFragment as QualityBottomSheet
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.detail.comment.AdminSubscribe.AdminAction
import jp.co.fendevo.webapi.v4.features.detail.doubletap.DoubleTapPlayerView
import jp.co.fendevo.webapi.v4.features.detail.doubletap.YouTubeOverlay
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import jp.co.fendevo.webapi.v4.features.program.ProgramListViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.params.EpisodeChatParam
import java.util.LinkedList
import java.util.Queue

/**
 * Implements PlayerFragmentListener, so the hosting activity can pause the player, reset its
 * speed, read savedPosition and pass on picture-in-picture changes without knowing the view
 * details.
 */
class LiveDetailsPremiumFragment : BaseFragment(), PlayerFragmentListener {

    /**
     * Coroutine that collects admin actions for this episode; showChatPanel cancels and replaces
     * it, and the chat close button cancels it.
     */
    private var adminJob: Job? = null
    private lateinit var viewModel: EpisodeDetailsViewModel
    private lateinit var viewModelLive: ProgramListViewModel
    /**
     * Set when the user is sent to login, register or purchase; onResume consumes it once
     * isLoggedIn() is true and reopens live play instead of refreshing in place.
     */
    private var pendingLiveOpen = false
    /**
     * True while the chat panel is shown; resetPlayerState reads it to decide whether the comment
     * list must be reloaded.
     */
    private var chatPanelVisible = false
    /**
     * Mini-player controller attached to the motion layout as its transition listener; the player
     * listener and loadVideoStream also tell it when the controls should show.
     */
    private var transitionListener: MiniPlayerController? = null
    /**
     * Selectable video tracks, rebuilt from the track selector on each READY; they are mirrored
     * into viewModel.lineUp so onResume and the quality button can recover them after the view is
     * recreated.
     */
    private var trackGroups: ArrayList<Pair<String, TrackGroup>>? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Kept only so onPause can dismiss an open quality sheet.
     */
    private var qualitySheet: QualityBottomSheet? = null
    /**
     * Keyboard state from the previous layout pass; updateKeyboardVisibility compares against it
     * so the panels toggle only on a change.
     */
    private var keyboardVisible = false
    private var commentJob: Job? = null
    /**
     * Guards setupButtons so listeners are bound once per view; onDestroyView resets it, so a
     * recreated view binds them again.
     */
    private var controlsBound = false
    override var savedPosition: Int = 0
    /**
     * Read from the view model on first access and then cached by lazy; later writes to
     * episode.liveState and episode.streamingUrl act on that cached object.
     */
    private val episode: EpisodeView by lazy { viewModel.episodeView }
    val topListActivity: TopListActivity by lazy { activityContext as TopListActivity }
    /**
     * Looked up again on every access, so it is null before the view exists and after it is
     * destroyed; callers use safe calls throughout.
     */
    val playerView: PlayerView? get() = view?.findViewById<PlayerView>(R.id.player_view)
    private var titleExpanded = true
    /**
     * Main-thread handler that runs the one-second time-bar refresh loop.
     */
    private val handler: Handler = createMainHandler(this)

    /**
     * Added to the player in loadVideoStream and removed in onDestroyView; each playback state
     * change updates icons, mini-player controls and, on READY, the track list and quality.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            logInfoMessage("playbackState = $playbackState")
            // State 3 is Player.STATE_READY: the tracks are known only now, so the selector is
            // captured from the ExoPlayer, the track list is built, both are stored in the view
            // model, and the saved quality is applied without saving it again.
            if (playbackState == 3) {
                if (activityContext.supportsPictureInPicture()) {
                    topListActivity.initPictureInPicture()
                }
                if (playerView?.player != null) {
                    trackSelector = (playerView?.player as ExoPlayer).trackSelector as DefaultTrackSelector
                }
                trackGroups = trackSelector!!.buildTrackList()
                viewModel.trackSelector = trackSelector
                viewModel.lineUp = trackGroups
                if (!trackGroups.isNullOrEmpty()) {
                    applyQuality(getQualityPlayLive(), false)
                }
                hideProgress()
            }
            // Runs on every state change, not only READY, so the play and pause buttons follow
            // buffering and ending too.
            updatePlayPauseIcons()
            // The mini-player controller mirrors the time bar: its controls show only while the
            // time bar is present and VISIBLE.
            val timeBar = findFragmentView<DefaultTimeBar>(R.id.exo_progress)
            if (timeBar != null && timeBar.visibility == View.VISIBLE) {
                transitionListener?.updateControlsVisibility(true)
            } else {
                transitionListener?.updateControlsVisibility(false)
            }

            // isPlayable is a one-shot flag set in onViewCreated; it is cleared on the first
            // callback whatever the state, so the play analytics below fire only if that first
            // callback is already READY with playWhenReady true.
            if (viewModel.isPlayable) {
                viewModel.isPlayable = false
                if (playbackState == 3 && playWhenReady) {
                    // The viewed event gets the position in whole seconds, e.g. currentPosition
                    // 75500 ms gives 75.
                    val content = Bundle()
                    content.putInt("live_episode_id", episode.id)
                    content.putString("episode", episode.programName.toString())
                    content.putString("live_program", episode.broadcastWeek.toString())
                    content.putString("paid_flag", episode.paidFlag.toString())
                    logEventWithBundle("play_video_live", content)
                    sendLivePlayVideo(
                        episode.id,
                        episode.broadcastWeek.toString(),
                        episode.programName.toString(),
                        episode.paidFlag.toString()
                    )
                    episode.programId?.let { sendLiveEpisodeEvent("play_from_start", it) }
                    logVideoViewedEvent(
                        activityContext,
                        "live_view",
                        episode.id,
                        episode.programId,
                        playerView?.player?.let { (it.currentPosition / 1000L).toInt() }
                    )
                }
                // On the first READY while episode.liveState is 4, playback restarts from 0.
                if (playbackState == 3 && episode.liveState == 4) {
                    // seekTo clamps into the player's duration, so 0 is always accepted here.
                    seekTo(0L)
                    playerView?.player?.play()
                    topListActivity.isInterrupted()
                }
            }
        }
    }

    // コメント一覧の取得カーソル（null の間は追加読み込みしない）
    private var nextToken: String? = ""
    /**
     * Loaded and live comments; it is placed before chatAdapter in one FastAdapter, and live
     * comments are inserted at index 0.
     */
    private val commentItems = ItemAdapter<IItem<*>>()
    /**
     * Holds only the LoadingItem placeholder while a page is fetched; requestChatPage clears it
     * when the page arrives.
     */
    private val chatAdapter = ItemAdapter.items<IItem<*>>()
    /**
     * Built on first use with this fragment and chatAdapter; sendCommentRefresh resets its page
     * count to 1.
     */
    private val scrollListener by lazy { PremiumChatPagingListener(this, chatAdapter) }

    /**
     * スパムコメントのチェック用に直近の送信時刻を保持する
     */
    private val sentCommentTimes: Queue<Long> = LinkedList()

    /**
     * Calls updateTimeBarDefault, which posts this runnable again, so the time bar is redrawn
     * about once a second while it exists.
     */
    private val updateTimeBarRunnable = Runnable { updateTimeBarDefault() }

    override fun getLayoutResId(): Int = R.layout.fragment_live_episode_premium

    /**
     * Puts the playback speed back to its default and, when the chat panel is open and chat is
     * enabled for the episode, reloads the comment list from the first page.
     */
    fun resetPlayerState() {
        playerView?.player?.let { resetPlaybackSpeed(it, findFragmentView<ImageView>(R.id.play_speed)) }
        if (chatPanelVisible && episode.enableChat == 1) {
            sendCommentRefresh()
        }
    }

    override fun pausePlayer() {
        playerView?.player?.pause()
    }

    /**
     * Stores the picture-in-picture state in the activity's player state; on entering, the
     * controller is hidden so it is not drawn in the small window, and the event is logged.
     */
    override fun onPipModeChanged(isInPictureInPictureMode: Boolean) {
        topListActivity.getPlayerState().setPictureInPicture(isInPictureInPictureMode)
        if (isInPictureInPictureMode) {
            playerView?.hideController()
            logPipEvent(episode, topListActivity)
        }
    }

    /**
     * appComponent injection must run before viewModelFactory is used. The observers are set here,
     * before the view exists; their callbacks reach views only through nullable lookups.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectLiveDetailsPremium(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(EpisodeDetailsViewModel::class.java)
        val vmLive = ViewModelProvider(this, viewModelFactory).get(ProgramListViewModel::class.java)
        observeData(vmLive.liveDetail) { data -> applyLiveDetails(data!!) }
        observeData(vmLive.chatInfo) { info -> applyChatInfo(info) }
        observeData(vmLive.chatUserInfo) { info -> applyUserInfo(info) }
        observeFailure(vmLive.failureEvent, ::onLoadError)
        viewModelLive = vmLive
        // On each overlay state change the remaining-time text, the live-edge buttons and the
        // motion layout progress are recomputed from the current player position.
        observeData(getAndroidApplication().overlayState) {
            updateSeekPosition()
            updateTimeShiftUi(isNearLiveEdge())
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
        }
    }

    /**
     * Removes the player listener so later player events no longer call into this fragment's
     * views, and clears controlsBound so a recreated view rebinds its buttons.
     */
    override fun onDestroyView() {
        playerView?.player?.removeListener(playerListener)
        viewModel.unregisterNoisyReceiver(activityContext)
        controlsBound = false
        super.onDestroyView()
    }

    /**
     * Saves whether the controller was fully shown so updateControlVisibility can show it again,
     * and dismisses the quality sheet and any options dialog, found by its class's simple name
     * used as the tag.
     */
    override fun onPause() {
        viewModel.controllerVisible = playerView?.isControllerFullyVisible == true
        qualitySheet?.dismiss()
        val fragment = activityContext.supportFragmentManager.findFragmentByTag(OptionsDialog::class.java.simpleName)
        if (fragment != null) {
            (fragment as? DialogFragment)?.dismiss()
        }
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        logInfoMessage("onPictureInPictureModeChanged $isInPictureInPictureMode")
    }

    /**
     * Sends the impression and screen analytics on every resume. It then resumes a pending live
     * open or refreshes playback, and last restores trackSelector and trackGroups from the view
     * model; loadVideoStream clears trackGroups, so this restore must come after
     * refreshPlaybackState.
     */
    override fun onResume() {
        super.onResume()
        hideProgress()
        logVideoViewedEvent(activityContext, "live_impression", episode.id, episode.programId)
        viewPlayerLive("view_player_live", episode.id, episode.programName, liveProgram = episode.broadcastWeek)
        sendScreenEvent(
            "live_detail",
            "\u30e9\u30a4\u30d6\u518d\u751f\u753b\u9762",
            mapOf(
                "live_episode_id" to episode.id.toString(),
                "episode" to episode.programName.toString(),
                "live_program" to episode.broadcastWeek.toString()
            )
        )
        // ログインの戻り処理
        if (pendingLiveOpen && isLoggedIn()) {
            showProgress()
            pendingLiveOpen = false
            topListActivity.openLivePlay(episode.programId.toString())
        } else {
            refreshPlaybackState()
        }
        trackSelector = viewModel.trackSelector
        trackGroups = viewModel.lineUp
    }

    /**
     * Binds the toolbar, double tap, quality button, motion layout, summary text and noisy
     * receiver, and fills the episode texts; playback itself starts later in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_back)
        findFragmentView<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { topListActivity.onBackPressed() }
        setupDoubleTap()
        // The view model's list is preferred when it is non-empty. A sheet is built only when both
        // a track list and a selector exist, so the tap does nothing before the first READY; the
        // chosen index is mapped through resolveViewMode and saved.
        findFragmentView<View>(R.id.btn_quality)?.setOnSingleClick {
            if (!viewModel.lineUp.isNullOrEmpty()) {
                trackGroups = viewModel.lineUp
            }
            var sheet: QualityBottomSheet? = null
            if (trackGroups != null) {
                trackSelector?.let { selector ->
                    sheet = QualityBottomSheet(getQualityPlayLive(), true, selector) { index ->
                        applyQuality(resolveViewMode(index, trackGroups), true)
                    }
                }
            }
            qualitySheet = sheet
            sheet?.show(activityContext.supportFragmentManager, "BottomSheet")
        }
        val args = arguments
        // isPlayable is true only when arguments exist and the fragment is not being recreated for
        // rotation, so first-play analytics are not sent again after a turn.
        viewModel.isPlayable = args != null && !args.getBoolean("INTENT_EXTRA_IS_ROTATION")
        bindEpisodeInfo(episode)
        val expandArgs = arguments
        // Expands when the caller asks for it and the layout is not already expanded; otherwise it
        // goes back to the default state if it is elsewhere.
        if (expandArgs != null && expandArgs.getBoolean("INTENT_EXTRA_EXPAND_EPISODE") &&
            findFragmentView<MotionLayout>(R.id.motion_layout)?.currentState != R.id.state_expanded
        ) {
            findFragmentView<MotionLayout>(R.id.motion_layout)?.transitionToState(R.id.state_expanded)
        } else if (findFragmentView<MotionLayout>(R.id.motion_layout)?.currentState != R.id.state_default) {
            findFragmentView<MotionLayout>(R.id.motion_layout)?.transitionToState(R.id.state_default)
        }
        findFragmentView<View>(R.id.btn_close_mini)?.setOnClickListener { topListActivity.onBackPressed() }
        findFragmentView<View>(R.id.btn_expand_mini)?.setOnClickListener { topListActivity.expandPlayer() }
        // The controller exists only when a player view is found; otherwise transitionListener
        // stays null and the layout gets a null transition listener.
        findFragmentView<MotionLayout>(R.id.motion_layout)?.let { layout ->
            val listener = playerView?.let { player ->
                MiniPlayerController(
                    player,
                    topListActivity,
                    view.findViewById<RelativeLayout>(R.id.mini_player_container)!!,
                    view.findViewById<ImageView>(R.id.mini_player_play)!!,
                    view.findViewById<ImageView>(R.id.mini_player_close)!!,
                    episode.thumbnailUrl.toString()
                ) {
                    // Callback that refreshes the caster icon toggle from episode.canPlay.
                    findFragmentView<ImageView>(R.id.movie_caster_icon_img)
                        ?.setToggleImage(episode.canPlay(activityContext))
                }
            }
            transitionListener = listener
            layout.setTransitionListener(listener)
        }
        // Links in the summary open through openUrl, and returning true consumes the tap. A tap
        // elsewhere toggles between 3 lines and no limit, and updateTitleLayout then changes the
        // expand icon.
        findFragmentView<AppCompatTextView>(R.id.abstract_title)?.let { summary ->
            val linkMovementMethod = BetterLinkMovementMethod.newInstance()
            linkMovementMethod.setOnLinkClickListener { _, url ->
                summary.context.openUrl(url!!)
                true
            }
            summary.movementMethod = linkMovementMethod
            summary.ellipsize = TextUtils.TruncateAt.END
            summary.maxLines = 3
            summary.setOnClickListener {
                summary.maxLines = if (summary.maxLines == 3) Int.MAX_VALUE else 3
                updateTitleLayout()
            }
        }
        // Both send buttons start disabled; the comment text watcher enables them once there is
        // valid text.
        findFragmentView<View>(R.id.issendLive)?.isEnabled = false
        findFragmentView<View>(R.id.pfb_Live)?.isEnabled = false
        if (activityContext.supportsPictureInPicture()) {
            // repeatOnLifecycle restarts the hint loading each time the fragment reaches STARTED
            // and cancels it when it drops below.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    loadPremiumPipHint(this@LiveDetailsPremiumFragment)
                }
            }
        }
        resetPlayerState()
        // When the receiver fires, the stream volume is muted through AudioManager after 500 ms,
        // with the system volume UI shown.
        viewModel.registerNoisyReceiver(activityContext) {
            val audioManager = activityContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            postDelayed2({ audioManager.adjustVolume(AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI) }, 500L)
        }
    }

    /**
     * In liveState 2 the application's player is stopped and released, and members see the premium
     * overlay with a controller that never hides. In other states only members get a stream. In
     * both cases updateControlVisibility then lays out the controls.
     */
    private fun refreshPlaybackState() {
        if (2 == episode.liveState) {
            getAndroidApplication().stopAndReleasePlayer()
            updateControlVisibility()
            if (isMemberShip()) {
                findFragmentView<View>(R.id.overlayPremiumContent)?.visibleIf(isMemberShip())
                // A timeout of 0 keeps the PlayerView controller shown until it is hidden
                // explicitly; this runs after updateControlVisibility has set 3000, so 0 wins
                // here.
                playerView?.controllerShowTimeoutMs = 0
            }
        } else {
            if (isMemberShip()) {
                loadVideoStream(episode.streamingUrl)
            }
            updateControlVisibility()
        }
    }

    /**
     * Returns early when the episode's own URL is empty, whatever the argument holds. Otherwise it
     * writes the URL into the episode, attaches the application's player for it, holds playback if
     * the activity reports an interruption, and attaches the listener and overlay; saved speed is
     * applied only in liveState 4.
     */
    private fun loadVideoStream(episodeUrl: String) {
        if (episode.streamingUrl.length == 0) return
        logInfoMessage("playStreamingUrl", episodeUrl)
        // Cleared so tracks from a previous stream are not used; the READY callback builds the new
        // list.
        trackGroups = null
        playerView?.let {
            val current = episode
            current.streamingUrl = episodeUrl
            it.player = getAndroidApplication().getPlayer(current)
        }
        playerView?.player?.let {
            // Only a player already set to play is changed, and it becomes paused when the
            // activity reports an interruption.
            if (it.playWhenReady) {
                playerView?.player?.playWhenReady = !topListActivity.isInterrupted()
            }
        }
        playerView?.player?.let { player ->
            transitionListener?.updateControlsVisibility(true)
            player.addListener(playerListener)
            view?.findViewById<YouTubeOverlay>(R.id.youtube_overlay)?.bindPlayer(player)
        }
        updatePlayPauseIcons()
        updateTimeBarDefault()
        if (4 == episode.liveState) {
            playerView?.player?.let {
                applySavedSpeed(it, findFragmentView<ImageView>(R.id.play_speed), topListActivity)
            }
        }
    }

    /**
     * Copies duration, position and buffered position into the time bar, with 0 when there is no
     * player. In liveState 3 the text shows the remaining time with a minus sign, and the speed
     * control is enabled only when more than 10 s remain and the live button is not tagged as at
     * the edge.
     */
    private fun updateTimeBarDefault() {
        val player = playerView?.player
        val duration = player?.duration ?: 0L
        val position = player?.currentPosition ?: 0L
        val buffered = player?.bufferedPosition ?: 0L
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.setDuration(duration)
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.setPosition(position)
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.setBufferedPosition(buffered)
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.visible()
        if (3 == episode.liveState) {
            // Remaining seconds, e.g. duration 600000 ms and position 570000 ms give 30, which
            // enables the speed control; 595000 ms gives 5, which resets the speed.
            val region = (duration - position) / 1000L
            if (region > 10L &&
                findFragmentView<TextView>(R.id.txt_live_to_vod)?.tag != R.drawable.rounded_button_pause_seek
            ) {
                findFragmentView<TextView>(R.id.time)?.text = String.format("-%s", formatDuration(region))
                findFragmentView<ImageView>(R.id.play_speed)?.let { setToggleImage(it, true) }
                playerView?.player?.let {
                    applySavedSpeed(it, findFragmentView<ImageView>(R.id.play_speed), topListActivity)
                }
            } else {
                findFragmentView<TextView>(R.id.time)?.text = String.format("-%s", formatDuration(region))
                playerView?.player?.let { resetPlaybackSpeed(it, findFragmentView<ImageView>(R.id.play_speed)) }
                findFragmentView<ImageView>(R.id.play_speed)?.let { setToggleImage(it, false) }
            }
        }
        // 1秒ごとに再描画する
        handler.removeCallbacks(updateTimeBarRunnable)
        // The next tick is posted only while the time bar can be found, so the loop stops once
        // that lookup returns null.
        if (findFragmentView<DefaultTimeBar>(R.id.exo_progress) != null) {
            handler.postDelayed(updateTimeBarRunnable, 1000L)
        }
    }

    /**
     * 選択された画質に切り替える
     */
    private fun applyQuality(quality: Int, isSave: Boolean) {
        val qualityTracker = DefaultTrackSelector(activityContext, AdaptiveTrackSelection.Factory())
        trackGroups?.let { groups ->
            if (isSave) {
                setQualityPlayLive(quality)
            }
            val trackIndex = normalizeIndex(trackGroups, getQualityPlayLive())
            if (quality != 4 && isStreamActive()) {
                applyTrackSelection(trackIndex, qualityTracker, groups)
            } else {
                trackSelector?.setParameters(qualityTracker.parameters.buildUpon().build())
            }
        }
    }

    /**
     * Starts from default parameters, clears overrides of track type 2 (C.TRACK_TYPE_VIDEO in
     * Media3), then pins the group at index with the same index as its track index and forces the
     * highest supported bitrate. index must lie inside groups.
     */
    private fun applyTrackSelection(
        index: Int,
        qualityTracker: DefaultTrackSelector,
        groups: ArrayList<Pair<String, TrackGroup>>,
    ) {
        trackSelector?.setParameters(
            qualityTracker.parameters.buildUpon()
                .clearOverridesOfType(2)
                .addOverride(TrackSelectionOverride(groups[index].second as TrackGroup, index))
                .setForceHighestSupportedBitrate(true)
                .build()
        )
    }

    // コメント一覧を取得
    fun requestChatPage(page: Int) {
        // A null cursor means there are no more pages, so the call returns before any placeholder
        // is added; sendCommentRefresh resets the cursor for a new first page.
        logInfoMessage("requestChat", "page", page, nextToken.toString())
        if (nextToken == null) return
        chatAdapter.add(LoadingItem())
        lifecycleScope.launch {
            val comments = queryListChat(episode.id, nextToken)
            val items = ArrayList<IItem<*>>()
            // The cursor is replaced by the response's; a null response or a null next token sets
            // it to null and stops further paging.
            nextToken = comments?.getCommentsByLiveID?.nextToken
            comments?.getCommentsByLiveID?.comments?.forEach {
                if (it != null) {
                    items.add(CommentItem(it) { comment -> showCommentMenu(comment) })
                }
            }
            // Clearing chatAdapter removes the loading placeholder, and the new page is appended
            // after comments already loaded.
            chatAdapter.clear()
            commentItems.add(items)
            // Only the first page scrolls to position 0, so later pages do not move the list while
            // the user reads.
            if (page == 1) {
                findFragmentView<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
            }
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
        }
    }

    /**
     * Does nothing without a programId; the result comes back through the liveDetail observer into
     * applyLiveDetails.
     */
    private fun reloadLiveDetail() {
        episode.programId?.let {
            viewModelLive.loadLiveDetail(LiveDetailParam(it, episode.regularProgramId))
        }
    }

    /**
     * Called once from setupButtons; it also binds the player-side chat and share listeners
     * through setupPlayerListeners.
     */
    private fun setupChatInput() {
        setupPlayerListeners()
        // ユーザー名入力欄（10文字まで）
        findFragmentView<EditText>(R.id.et_message)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The save button is enabled for non-blank names of at most 10 characters, and the
            // counter reads "n/10". A valid name clears the notice and colours the whole text
            // white; a longer one shows the excess and colours it red from index 10, e.g. 13
            // characters show "+3" with characters 10 to 12 red.
            override fun afterTextChanged(s: Editable?) {
                findFragmentView<View>(R.id.btn_save_user_name)?.let {
                    it.isEnabled = !findFragmentView<EditText>(R.id.et_message)?.text.toString().isBlank() &&
                        findFragmentView<EditText>(R.id.et_message)?.text.toString().length <= 10
                }
                findFragmentView<TextView>(R.id.battlenumLive)?.let {
                    it.text = "${findFragmentView<EditText>(R.id.et_message)?.text.toString().length}/10"
                }
                if (findFragmentView<EditText>(R.id.et_message)?.text.toString().length <= 10 &&
                    !findFragmentView<EditText>(R.id.et_message)?.text.toString().isBlank()
                ) {
                    findFragmentView<TextView>(R.id.noticeLive)?.text = ""
                    s?.setSpan(ForegroundColorSpan(Color.WHITE), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return
                }
                if (!findFragmentView<EditText>(R.id.et_message)?.text.toString().isBlank()) {
                    findFragmentView<TextView>(R.id.noticeLive)?.let {
                        val overCount = findFragmentView<EditText>(R.id.et_message)?.text.toString().length - 10
                        it.text = "+$overCount"
                    }
                    s?.setSpan(
                        ForegroundColorSpan(activityContext.getColor(R.color.red_btn)),
                        10,
                        s.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        })
        // Comments come before the placeholder adapter, so the loading item sits after every
        // loaded comment.
        findFragmentView<RecyclerView>(R.id.recyclerView)?.adapter = FastAdapter.with(listOf(commentItems, chatAdapter))
        val layoutManager = LinearLayoutManager(activityContext, RecyclerView.VERTICAL, false)
        // With reverseLayout the list is laid out from the opposite end, so index 0, where new
        // comments are inserted, is the position that scrollToPosition(0) brings into view.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        layoutManager.isSmoothScrollbarEnabled = true
        findFragmentView<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        // スクロールリスナーの追加
        findFragmentView<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(scrollListener)
        findFragmentView<RecyclerView>(R.id.recyclerView)
            ?.addOnScrollListener(PremiumFirstItemScrollListener(layoutManager, this))
        // "一番上へ" ボタンの処理
        findFragmentView<View>(R.id.btnTopIssue)?.setOnClickListener {
            findFragmentView<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
        }
        // 送信ボタン
        findFragmentView<View>(R.id.issendLive)?.setOnClickListener { sendComment() }
        findFragmentView<View>(R.id.pfb_Live)?.setOnClickListener { sendComment() }
        // フォーカス変化時の処理
        findFragmentView<EditText>(R.id.et_comment_live)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findFragmentView<View>(R.id.notice)?.show()
                findFragmentView<View>(R.id.bottom_sheet)?.show()
                findFragmentView<TextView>(R.id.battlenum)?.text = "0 / 200"
            }
        }

        // コメント入力時のテキスト変更リスナー（200文字まで）
        findFragmentView<EditText>(R.id.et_comment_live)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Both send buttons are enabled only for non-blank text of at most 200 characters; the
            // two expressions are equivalent. Within the limit the remaining count is shown; over
            // it, the excess is coloured red from index 200 and shown twice, e.g. 205 characters
            // show "-5" and "+5".
            override fun afterTextChanged(s: Editable) {
                // On phones typing hides the notice and keeps the bottom sheet shown; tablets keep
                // their layout.
                if (!activityContext.isTablet()) {
                    findFragmentView<View>(R.id.notice)?.gone()
                    findFragmentView<View>(R.id.bottom_sheet)?.show()
                }

                // 送信ボタン有効/無効
                findFragmentView<View>(R.id.issendLive)?.let {
                    it.isEnabled = !s.toString().isBlank() && s.length <= 200
                }
                findFragmentView<View>(R.id.pfb_Live)?.let {
                    it.isEnabled = !(s.toString().isBlank() || s.length > 200)
                }

                // 文字数カウント表示
                findFragmentView<TextView>(R.id.battlenum)?.text = "${s.toString().length} / 200"
                var overText = ""
                if (!s.toString().isBlank()) {
                    if (s.length <= 200) {
                        s.setSpan(ForegroundColorSpan(Color.WHITE), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findFragmentView<TextView>(R.id.noticeLiveLand)?.show()
                        findFragmentView<TextView>(R.id.noticeLiveLand)?.text = (200 - s.length).toString()
                        findFragmentView<TextView>(R.id.noticeLiveLand)
                            ?.setTextColor(activityContext.getColor(R.color.white_50_green))
                    } else {
                        s.setSpan(
                            ForegroundColorSpan(activityContext.getColor(R.color.red_btn)),
                            200,
                            s.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findFragmentView<TextView>(R.id.noticeLiveLand)?.text = "-${s.length - 200}"
                        findFragmentView<TextView>(R.id.noticeLiveLand)
                            ?.setTextColor(activityContext.getColor(R.color.comment_over_count))
                        overText = "+${s.length - 200}"
                    }
                } else {
                    findFragmentView<TextView>(R.id.noticeLiveLand)?.gone()
                }
                findFragmentView<TextView>(R.id.battlenum_over)?.text = overText
            }
        })
        // Keyboard height is inferred from layout size only on phones; tablets never toggle panels
        // on keyboard changes.
        if (!activityContext.isTablet()) {
            observeKeyboardVisibility()
        }
    }

    /**
     * True in liveState 3 or 4 for members; it gates the quality button and the track override in
     * applyQuality.
     */
    private fun isStreamActive(): Boolean {
        return (episode.liveState == 3 || episode.liveState == 4) && isMemberShip()
    }

    /**
     * コメント送信
     */
    private fun sendComment() {
        val message = findFragmentView<EditText>(R.id.et_comment_live)?.text.toString()
        if (message.isEmpty()) return
        if (checkSpamLimit()) return
        findFragmentView<EditText>(R.id.et_comment_live)?.hideKeyboardFromView()
        findFragmentView<EditText>(R.id.et_comment_live)?.setText("")
        findFragmentView<View>(R.id.notice)?.show()
        findFragmentView<View>(R.id.bottom_sheet)?.gone()
        viewModelLive.getChatComment(
            EpisodeChatParam(
                episodeId = episode.id,
                programId = episode.programId,
                content = message
            )
        )
    }

    /**
     * スパムコメントのチェック（直近10件が30秒以内なら送信ボタンを30秒間無効化）
     */
    private fun checkSpamLimit(): Boolean {
        val now = SystemClock.elapsedRealtime() // ミリ秒で現在時刻取得
        logInfoMessage("$now isSpamComment", sentCommentTimes)
        if (sentCommentTimes.size < 10) {
            sentCommentTimes.add(now)
            return false
        }
        val oldest: Long = sentCommentTimes.peek() // queueの最初の値を参照
        if (now - oldest > 30000L) {
            sentCommentTimes.add(now)
            if (sentCommentTimes.size > 10) {
                sentCommentTimes.poll() // 古い時間を削除
            }
            return false
        }
        // Rejected sends are not recorded, and both send buttons are disabled for 30 s; each
        // rejection schedules its own re-enable.
        showMessage(getString(R.string.gadget_message_cant_send_comment))
        findFragmentView<View>(R.id.issendLive)?.isEnabled = false
        findFragmentView<View>(R.id.pfb_Live)?.isEnabled = false
        postDelayed2({ enableSendButtons() }, 30000L)
        return true
    }

    private fun enableSendButtons() {
        findFragmentView<View>(R.id.issendLive)?.isEnabled = true
        findFragmentView<View>(R.id.pfb_Live)?.isEnabled = true
    }

    // キーボード表示/非表示の監視
    private fun observeKeyboardVisibility() {
        // The listener runs on every layout pass of the motion layout and is not removed here.
        findFragmentView<MotionLayout>(R.id.motion_layout)?.viewTreeObserver
            ?.addOnGlobalLayoutListener { updateKeyboardVisibility() }
    }

    /**
     * Reloads the first page, then cancels any earlier subscriptions so only one comment job and
     * one admin job run at a time. Each new comment is inserted at index 0, and the list scrolls
     * to it only when the to-top button is gone, which is when the newest end is already in view.
     */
    private fun showChatPanel() {
        sendCommentRefresh()
        commentJob?.cancel()
        adminJob?.cancel()
        commentJob = lifecycleScope.launch {
            subscriptionChat(episode.id) { event ->
                event?.subscribeToNewComments?.let { comment ->
                    commentItems.add(0, CommentItem(comment) { showCommentMenu(it) })
                    val topButton = findFragmentView<View>(R.id.btnTopIssue)
                    if (topButton != null && topButton.visibility == View.GONE) {
                        findFragmentView<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
                    }
                }
            }
        }
        adminJob = lifecycleScope.launch {
            subscriptionAdmin(episode.id) { action ->
                handleAdminAction(action)
            }
        }
    }

    /**
     * Refetch and ban or unban modes reload the list from scratch; ban and delete remove the
     * matching comment; pin modes show the pinned text; unpin hides it. A null action or any other
     * mode does nothing.
     */
    private fun handleAdminAction(action: AdminActionSubscription?) {
        val adminAction = action?.subscribeToAdminAction
        when (adminAction?.mode) {
            AdminAction.REFETCH,
            AdminAction.REFETCH_BAD_WORD,
            AdminAction.BAN_USER,
            AdminAction.UNBAN_USER,
            AdminAction.BAN_USER_REFECTH,
            AdminAction.UNBAN_USER_REFECTH -> {
                sendCommentRefresh()
            }

            AdminAction.BAN_COMMENT,
            AdminAction.DELETE_COMMENT -> {
                // Scans for the first comment whose comment_id matches and removes only that one;
                // the loop stops right after the removal, so the shifted indices are never read.
                val count = commentItems.adapterItemCount
                for (index in 0 until count) {
                    val item = commentItems.getAdapterItem(index)
                    if (item is CommentItem) {
                        val comment = adminAction!!.comment
                        if (item.comment.comment_id == comment?.comment_id) {
                            commentItems.remove(index)
                            break
                        }
                    }
                }
            }

            AdminAction.UPDATE_PIN_COMMENT,
            AdminAction.PIN_COMMENT -> {
                adminAction!!.comment?.let { showPinnedComment(it.content) }
            }

            AdminAction.UNPIN_COMMENT -> {
                findFragmentView<View>(R.id.unBody)?.gone()
            }

            else -> {}
        }
    }

    /**
     * Requests chat info, whose pinned comment and user info come back through the chatInfo
     * observer, then empties the list, resets the cursor and sets the scroll listener's page count
     * to 1. No page is requested here.
     */
    private fun sendCommentRefresh() {
        viewModelLive.getChatInfor(EpisodeChatParam(episodeId = episode.id))
        commentItems.clear()
        nextToken = ""
        scrollListener.resetPageCount(1)
    }

    /**
     * A null or empty text hides the pinned bar instead of showing an empty one.
     */
    private fun showPinnedComment(comment: String?) {
        if (comment == null || comment.isEmpty()) {
            findFragmentView<View>(R.id.unBody)?.gone()
        } else {
            findFragmentView<View>(R.id.unBody)?.show()
            findFragmentView<AppCompatTextView>(R.id.unText)?.text = comment
        }
    }

    /**
     * Requires the recycler view. The menu is inflated with it as parent only for layout
     * parameters and is not attached. Delete sends a DELETE_COMMENT action for this comment and
     * closes the sheet; the list itself is not changed here.
     */
    private fun showCommentMenu(comment: Comment) {
        val parent = findFragmentView<View>(R.id.recyclerView)!!
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.dialog_comment_menu, parent as ViewGroup, false)
        val dialog = BottomSheetDialog(activityContext)
        contentView.findChildView<TextView>(R.id.tv_comment_content)?.text =
            "${comment.user_info?.user_name}\n${comment.content}"
        contentView.findChildView<View>(R.id.btn_delete_comment)?.setOnClickListener {
            viewModelLive.getChatAction(
                EpisodeChatParam(
                    episodeId = episode.id,
                    action = "DELETE_COMMENT",
                    commentId = comment.comment_id
                )
            )
            dialog.dismiss()
        }
        contentView.findChildView<View>(R.id.btn_cancel)?.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(contentView)
        dialog.show()
    }

    /**
     * The keyboard counts as open when the root view is more than 200 dp taller than the motion
     * layout, e.g. 2000 px root and 1200 px layout leave 800 px. Panels toggle only on a change;
     * keyboardVisible still holds the old state when both setters run, so each gets the new state.
     */
    private fun updateKeyboardVisibility() {
        if (findFragmentView<MotionLayout>(R.id.motion_layout)?.rootView == null ||
            findFragmentView<View>(R.id.motion_layout) == null
        ) {
            return
        }
        val screenHeight = findFragmentView<MotionLayout>(R.id.motion_layout)!!.rootView.height
        val keypadHeight = screenHeight - findFragmentView<MotionLayout>(R.id.motion_layout)!!.height
        val wasVisible = keyboardVisible
        if ((keypadHeight > dpToPx(200f)) != wasVisible) {
            setCommentPanelVisible(!wasVisible)
            setChatInputVisible(!keyboardVisible)
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
        }
        keyboardVisible = keypadHeight > dpToPx(200f)
    }

    /**  コメント入力欄などの表示/非表示  */
    private fun setCommentPanelVisible(isShow: Boolean) {
        if (findFragmentView<EditText>(R.id.et_comment_live)?.visibility == View.VISIBLE && isShow) {
            findFragmentView<View>(R.id.notice)?.gone()
            findFragmentView<View>(R.id.bottom_sheet)?.show()
        } else if (findFragmentView<EditText>(R.id.et_comment_live)?.visibility == View.VISIBLE && !isShow) {
            findFragmentView<View>(R.id.notice)?.show()
            findFragmentView<View>(R.id.bottom_sheet)?.gone()
        }
    }

    /**
     * Acts only while the name field is visible, showing the name counters while the keyboard is
     * open and hiding them when it closes.
     */
    private fun setChatInputVisible(isShow: Boolean) {
        if (findFragmentView<EditText>(R.id.et_message)?.visibility == View.VISIBLE && isShow) {
            findFragmentView<View>(R.id.user_name_count_area)?.show()
            findFragmentView<View>(R.id.user_name_notice)?.show()
            findFragmentView<View>(R.id.user_name_counter)?.show()
        } else if (findFragmentView<EditText>(R.id.et_message)?.visibility == View.VISIBLE && !isShow) {
            findFragmentView<View>(R.id.user_name_count_area)?.gone()
            findFragmentView<View>(R.id.user_name_notice)?.gone()
            findFragmentView<View>(R.id.user_name_counter)?.gone()
        }
    }

    /**
     * A premium-required failure for a non-member shows the locked layout instead of an error
     * dialog; every other failure, including null, goes to showErrorDialog.
     */
    fun onLoadError(failure: Failure?) {
        hideProgress()
        if (failure == PremiumRequiredFailure && !isMemberShip()) {
            showLockedLayout(true)
            return
        }
        failure.showErrorDialog(this)
    }

    /* ========== 画面表示データの処理 ========== */

    private fun applyLiveDetails(data: LiveProgramDetailEntity) {
        if (data.liveEpisode != null) {
            if (data.liveEpisode!!.paidFlag == "0") {
                activityContext.showUserStatusDialog(data.status, data.available, navigator)
            }
        }

        val value = data.liveEpisode?.liveStatus
        val liveStatus = episode.liveState
        // Equivalent to a non-null server status that differs from the local one; a null status
        // leaves liveState unchanged.
        if ((value == null || liveStatus != value) && value != null) {
            episode.liveState = value
        }

        if (episode.liveState != 2) {
            showProgress()
            topListActivity.openLivePlay(episode.programId.toString())
            return
        }
        episode.streamingUrl = buildRangeUrl(
            data.liveEpisode?.movieUrl,
            data.liveEpisode?.forceStartTime,
            data.liveEpisode?.forceEndTime
        )

        bindEpisodeInfo(episode)
        refreshPlaybackState()
        hideProgress()
    }

    /**
     * User info goes to applyUserInfo; the first pinned comment is shown, and an empty or missing
     * list hides the pinned bar.
     */
    private fun applyChatInfo(data: ChatInfoEntity?) {
        applyUserInfo(data?.data?.userInfo)

        val list = data?.data?.pinComment
        if (!list.isNullOrEmpty()) {
            showPinnedComment(data?.data?.pinComment?.get(0)?.content)
        } else {
            showPinnedComment("")
        }
    }

    /**
     * Chat input is offered unless liveState is 4 or blockUserFlg is 1; a null entity counts as
     * not blocked. With a saved chat name the comment input and chat panel show; without one,
     * bottom_live shows and the comment field hides.
     */
    private fun applyUserInfo(entity: ChatInfoEntity.Data.UserInfo?) {
        hideProgress()
        if (episode.liveState != 4 && entity?.blockUserFlg != 1) {
            if (!getChatUserName().isNullOrEmpty()) {
                findFragmentView<TextView>(R.id.tvUserNameLive)?.text = getChatUserName()
                findFragmentView<View>(R.id.bottom_live)?.gone()
                findFragmentView<View>(R.id.cvEtCommentLive)?.show()
                findFragmentView<View>(R.id.user_name_panel)?.gone()
                findFragmentView<View>(R.id.chat_panel)?.show()
                chatPanelVisible = true
            } else {
                findFragmentView<View>(R.id.bottom_live)?.show()
                findFragmentView<View>(R.id.cvEtCommentLive)?.gone()
            }
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
            return
        }
        findFragmentView<View>(R.id.bottom_live)?.gone()
        findFragmentView<View>(R.id.cvEtCommentLive)?.gone()
    }

    // episodeDetails の中身を組み立て
    private fun bindEpisodeInfo(liveEpisode: EpisodeView) {
        // 番組情報
        findFragmentView<TextView>(R.id.program_id)?.text = liveEpisode.programName
        // Fills the program and episode texts. The summary gets its links and, 500 ms later,
        // updateTitleLayout, since lineCount reflects the new text only after layout.
        findFragmentView<TextView>(R.id.program_id2)?.text = liveEpisode.programName
        findFragmentView<TextView>(R.id.episode_time)?.text = liveEpisode.getDisplayLabel()
        findFragmentView<AppCompatTextView>(R.id.abstract_title)?.let { liveEpisode.applyLinks(it) }
        postDelayed2({ updateTitleLayout() }, 500L)
        findFragmentView<TextView>(R.id.episode_title)?.text = liveEpisode.programName
        findFragmentView<TextView>(R.id.program_title)?.text = liveEpisode.broadcastWeek
        // For DVR episodes, members get no thumbnail, while others see it only while no player is
        // attached.
        if (episode.isDvr()) {
            if (liveEpisode.isMemberShip()) {
                findFragmentView<ImageView>(R.id.movie_thumbnail)?.gone()
            } else {
                findFragmentView<ImageView>(R.id.movie_thumbnail)?.loadThumbnail(liveEpisode.thumbnailUrl)
                findFragmentView<ImageView>(R.id.movie_thumbnail)?.visibleIf(playerView?.player == null)
            }
        }
        // In liveState 2 the broadcast date replaces the label only when both date and time are
        // non-blank. Non-members get the locked layout, members the premium overlay, and the
        // player is released.
        if (2 == episode.liveState) {
            val date = liveEpisode.broadcastDate
            val time = liveEpisode.broadcastTime
            if (date != null && !date.isBlank() && time != null && !time.isBlank()) {
                findFragmentView<TextView>(R.id.episode_time)?.text = liveEpisode.displayBroadcastDate
            } else {
                findFragmentView<TextView>(R.id.episode_time)?.gone()
            }
            showLockedLayout(!liveEpisode.isMemberShip())
            findFragmentView<View>(R.id.overlayPremiumContent)?.visibleIf(liveEpisode.isMemberShip())
            playerView?.controllerShowTimeoutMs = 0
            getAndroidApplication().stopAndReleasePlayer()
        } else {
            findFragmentView<View>(R.id.overlayPremiumContent)?.gone()
        }
        val playerList = liveEpisode.bannerData
        if (playerList != null) {
            // 番組情報のバナー表示
            for (card in playerList) {
                val imageView = ImageView(activityContext)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.setPadding(0, 0, 0, dpToPx(16f))
                imageView.adjustViewBounds = true
                imageView.loadImage(card.bannerUrl)
                // Each banner tap opens a video, a live program or a web link by redirectType; any
                // other type does nothing.
                imageView.setOnSafeClick {
                    when (card.redirectType) {
                        "VIDEO" -> topListActivity.openVideo(card.redirectId)
                        "LIVE" -> topListActivity.openLiveProgram(card.redirectId, card.liveRegularProgramId)
                        "Web_URL" -> navigator.sendLink(topListActivity, "", card.redirectId)
                    }
                }
                findFragmentView<LinearLayout>(R.id.playerListImageView)?.addView(imageView)
            }
            findFragmentView<LinearLayout>(R.id.playerListImageView)?.show()
            postDelayed2({ findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress() }, 500L)
        }
    }

    /**
     * Runs once per view, from updateControlVisibility, and ends by binding the guide buttons and
     * the chat input.
     */
    private fun setupButtons() {
        findFragmentView<View>(R.id.btn_rotate)?.setOnClickListener {
            if (activityContext.isLandscape()) {
                topListActivity.setOrientation(0)
            } else {
                topListActivity.setOrientation(1)
                topListActivity.setOrientation(2)
            }
        }
        findFragmentView<ImageView>(R.id.movie_caster_icon_img)?.setOnClickListener {
            playerView?.hideController()
            topListActivity.enterPip()
        }
        // The sheet's callback stores the speed read from the icon's tag and logs the resulting
        // speed in two analytics calls.
        findFragmentView<ImageView>(R.id.play_speed)?.setOnClickListener {
            showPlaybackSpeedSheet(findFragmentView<ImageView>(R.id.play_speed), playerView?.player) {
                setPlaybackSpeed(
                    getTaggedSpeed(findFragmentView<ImageView>(R.id.play_speed), topListActivity.getPlaybackSpeed())
                )
                sendSpeedEvent("tap_speedup", episode.id, currentPlaybackSpeed().toString())
                val bundle = Bundle()
                bundle.putFloat("playspeed", currentPlaybackSpeed())
                logEventWithBundle("tap_speedup", bundle)
            }
        }
        findFragmentView<View>(R.id.btn_pause)?.setOnClickListener {
            playerView?.player?.pause()
            updatePlayPauseIcons()
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
        }
        // Non-free episodes need login first, and pendingLiveOpen makes onResume reopen live play
        // afterwards. An interrupted activity ignores the tap. A player in state 4,
        // Player.STATE_ENDED, restarts from 0, and playing marks the position as off the live
        // edge.
        findFragmentView<View>(R.id.btn_play)?.setOnClickListener {
            if (!episode.isFree() && !isLoggedIn()) {
                navigator.toLogin(activityContext)
                pendingLiveOpen = true
            } else {
                if (topListActivity.isInterrupted()) {
                    return@setOnClickListener
                }
                playerView?.player?.let {
                    if (it.playbackState == 4) {
                        seekTo(0L)
                    }
                }
                playerView?.player?.play()
                updatePlayPauseIcons()
                updateTimeShiftUi(false)
                findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
            }
        }
        // The scrubber shows only while the controller is fully visible, and the controller is
        // hidden again while the player state is in the background.
        playerView?.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener {
            if (playerView?.isControllerFullyVisible == true) {
                findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.showScrubber()
            } else {
                findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.hideScrubber(true)
            }
            if (topListActivity.getPlayerState().isBackgroundStatus()) {
                playerView?.hideController()
            }
        })
        findFragmentView<View>(R.id.btn_reload)?.setOnClickListener {
            showProgress()
            reloadLiveDetail()
        }
        // Both jumps go through seekTo's clamp; only the forward jump can land on the live edge,
        // so only it rechecks isNearLiveEdge.
        findFragmentView<View>(R.id.back_10_sec)?.setOnClickListener {
            seekTo(playerView?.player!!.currentPosition - 10000)
            updateSeekPosition()
            updateTimeShiftUi(false)
        }
        findFragmentView<View>(R.id.forward_10_sec)?.setOnClickListener {
            seekTo(playerView?.player!!.currentPosition + 10000)
            updateSeekPosition()
            updateTimeShiftUi(isNearLiveEdge())
        }
        findFragmentView<View>(R.id.btn_from_start)?.setOnClickListener {
            seekTo(0L)
            updateSeekPosition()
            updateTimeShiftUi(false)
        }
        // Ignored when logged out; otherwise it seeks to the duration, which is the live end, and
        // switches the UI to the edge state.
        findFragmentView<TextView>(R.id.txt_live_to_vod)?.setOnClickListener {
            if (!isLoggedIn()) {
                return@setOnClickListener
            }
            seekTo(playerView?.player?.duration ?: 0L)
            updateTimeShiftUi(true)
        }
        setupGuideButtons()
        setupChatInput()
    }

    /**
     * Each guide button sets pendingLiveOpen, so returning to onResume reopens live play once the
     * user is logged in.
     */
    private fun setupGuideButtons() {
        findFragmentView<TextView>(R.id.btn_login)?.setOnClickListener {
            navigator.toRegister(activityContext)
            pendingLiveOpen = true
        }
        findFragmentView<TextView>(R.id.btn_subscribe)?.setOnClickListener {
            activityContext.showPurchaseDialog(episode.productId.toString()) {
                activityContext.purchaseManager.launchPurchaseFlow(
                    activityContext,
                    episode.productId.toString()
                )
            }
            pendingLiveOpen = true
        }
        findFragmentView<View>(R.id.btn_purchase)?.setOnClickListener {
            activityContext.showPurchaseDialog(episode.productId.toString()) {
                activityContext.purchaseManager.launchPurchaseFlow(
                    activityContext,
                    episode.productId.toString()
                )
            }
            pendingLiveOpen = true
        }
    }

    private fun setPlaybackSpeed(speed: Float) {
        topListActivity.setPlaybackSpeed(speed)
    }

    /**
     * Returns 1.0 when the rotate button is missing; in liveState 3 the speed comes from the
     * icon's tag, otherwise from getChangeSpeedLive.
     */
    private fun currentPlaybackSpeed(): Float {
        if (findFragmentView<View>(R.id.btn_rotate) != null) {
            return if (isLive()) {
                getTaggedSpeed(findFragmentView<ImageView>(R.id.play_speed), topListActivity.getPlaybackSpeed())
            } else {
                getChangeSpeedLive()
            }
        }
        return 1.0f
    }

    /**
     * Clamps into [0, duration], e.g. duration 600000 ms: a target of 605000 becomes 600000 and
     * -3000 becomes 0.
     */
    private fun seekTo(position: Long) {
        if (playerView?.player == null) return
        val duration = playerView?.player!!.duration
        var target = position
        if (target >= duration) {
            target = duration
        }
        if (target <= 0L) {
            target = 0L
        }
        playerView?.player?.seekTo(target)
    }

    // 残り10秒以内ならライブ位置とみなす（プレイヤー未生成時も true）
    private fun isNearLiveEdge(): Boolean {
        val player = playerView?.player ?: return true
        return player.currentPosition + 10000 >= player.duration
    }

    private fun isLive(): Boolean {
        return 3 == episode.liveState
    }

    /**
     * && binds tighter than ||, so this is liveState 3 with at least 10 s remaining, or any
     * position in liveState 4.
     */
    private fun isLiveShiftable(remainingTime: Long): Boolean {
        return 3 == episode.liveState && remainingTime >= 10L || 4 == episode.liveState
    }

    /**
     * Stores the edge flag in the view model. At the edge the live button is tagged as pause-seek,
     * which updateTimeBarDefault reads; from-start shows, fast forward is off and speed resets.
     * Off the edge, members get the opposite; non-members get only the flag and icons.
     */
    private fun updateTimeShiftUi(enable: Boolean) {
        viewModel.isLiveEdge = enable
        updatePlayPauseIcons()
        if (enable) {
            findFragmentView<TextView>(R.id.txt_live_to_vod)
                ?.setBackgroundResource(R.drawable.rounded_button_pause_seek)
            findFragmentView<TextView>(R.id.txt_live_to_vod)?.tag = R.drawable.rounded_button_pause_seek
            findFragmentView<TextView>(R.id.txt_live_to_vod)?.text = ""
            findFragmentView<View>(R.id.btn_from_start)?.visible()
            if (isLive()) {
                findFragmentView<TextView>(R.id.time)?.gone()
            } else {
                findFragmentView<View>(R.id.live_indicator)?.gone()
            }
            playerView?.setShowFastForwardButton(false)
            playerView?.player?.let { resetPlaybackSpeed(it, findFragmentView<ImageView>(R.id.play_speed)) }
            findFragmentView<ImageView>(R.id.play_speed)?.let { setToggleImage(it, false) }
        } else if (isMemberShip()) {
            findFragmentView<TextView>(R.id.txt_live_to_vod)?.setBackgroundResource(R.drawable.rounded_button_live)
            findFragmentView<TextView>(R.id.txt_live_to_vod)?.tag = R.drawable.rounded_button_live
            findFragmentView<TextView>(R.id.txt_live_to_vod)?.text = ""
            findFragmentView<View>(R.id.btn_from_start)?.gone()
            if (isLive()) {
                findFragmentView<TextView>(R.id.time)?.visible()
            } else {
                findFragmentView<View>(R.id.live_indicator)?.visible()
            }
            playerView?.setShowFastForwardButton(true)
            findFragmentView<ImageView>(R.id.play_speed)?.let { setToggleImage(it, true) }
            playerView?.player?.let {
                applySavedSpeed(it, findFragmentView<ImageView>(R.id.play_speed), topListActivity)
            }
        }
    }

    /**
     * Defaults to the current position but takes the scrub position while dragging. For example,
     * duration 600000 ms and position 595000 ms leave 5 s, so in liveState 3 the speed resets and
     * the text shows the remaining time with a minus sign.
     */
    private fun updateSeekPosition(position: Long = playerView?.player?.currentPosition ?: 0L) {
        val duration = playerView?.player?.duration ?: 0L
        val shiftable = isLiveShiftable((duration - position) / 1000L)
        findFragmentView<ImageView>(R.id.play_speed)?.let { setToggleImage(it, 4 == episode.liveState || shiftable) }
        if (shiftable) {
            playerView?.player?.let {
                applySavedSpeed(it, findFragmentView<ImageView>(R.id.play_speed), topListActivity)
            }
        } else {
            playerView?.player?.let { resetPlaybackSpeed(it, findFragmentView<ImageView>(R.id.play_speed)) }
        }
        findFragmentView<TextView>(R.id.time)?.let {
            val end = playerView?.player?.duration ?: 0L
            it.text = String.format("-%s", formatDuration((end - position) / 1000L))
        }
    }

    /**
     * Playing means playWhenReady and not STATE_ENDED; with no player the buttons show as paused.
     */
    private fun updatePlayPauseIcons(
        isPlaying: Boolean = playerView?.player?.let { it.playWhenReady && it.playbackState != 4 } ?: false
    ) {
        findFragmentView<View>(R.id.btn_pause)?.visibleIf(isPlaying)
        findFragmentView<View>(R.id.btn_play)?.visibleIf(!isPlaying)
    }

    /**
     * Double tap starts disabled; applyTimeShiftLayout enables it. The overlay hides the
     * controller while it animates, and when it ends the seek text and live-edge state are
     * recomputed.
     */
    private fun setupDoubleTap() {
        (playerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(false)
        val youTubeOverlay = view?.findViewById<YouTubeOverlay>(R.id.youtube_overlay)
        youTubeOverlay?.setOverlayListener(object : YouTubeOverlay.OverlayListener {
            override fun onAnimationStart() {
                playerView?.useController = false
                youTubeOverlay.visibility = View.VISIBLE
                youTubeOverlay.findChildView<View>(R.id.exo_controls_front)?.gone()
            }

            override fun onAnimationEnd() {
                youTubeOverlay.findChildView<View>(R.id.exo_controls_front)?.show()
                youTubeOverlay.visibility = View.GONE
                updateSeekPosition()
                updateTimeShiftUi(playerView?.player!!.currentPosition >= playerView?.player!!.duration)
                playerView?.useController = true
                youTubeOverlay.findChildView<MotionLayout>(R.id.motion_layout)?.updateProgress()
            }
        })
    }

    /**
     * Binds share, scrubbing, the pinned comment and the chat panel buttons; called once through
     * setupChatInput.
     */
    private fun setupPlayerListeners() {
        findFragmentView<View>(R.id.btn_share)?.setOnClickListener {
            logEpisodeEvent("tap_share", episode)
            sendEpisodeEvent("tap_share", episode.id)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            intent.putExtra(Intent.EXTRA_SUBJECT, episode.programName)
            intent.putExtra(Intent.EXTRA_TEXT, episode.webUrl)
            startActivity(Intent.createChooser(intent, episode.programName))
        }
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
            }

            // Dragging updates only the remaining-time text; the player is not moved until the
            // scrub stops.
            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                updateSeekPosition(position)
            }

            // The player seeks only in landscape; in every orientation the position counts as the
            // live edge once it reaches the duration.
            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                if (activityContext.isLandscape()) {
                    seekTo(position)
                }
                updateSeekPosition(position)
                updateTimeShiftUi(position >= playerView?.player!!.duration)
                findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
                episode.programId?.let { sendLiveEpisodeEvent("slider_indicator_live", it) }
            }
        })
        // The pinned comment starts on one line; titleExpanded true here means the next tap
        // expands it.
        findFragmentView<AppCompatTextView>(R.id.unText)?.let {
            titleExpanded = true
            it.maxLines = 1
            it.setSingleLine(true)
            it.ellipsize = TextUtils.TruncateAt.END
        }
        findFragmentView<TextView>(R.id.btn_open_chat)?.setOnClickListener {
            // Chat opens only for live episodes with liveState of at least 3, and opening it hides
            // the pinned bar and starts the subscriptions.
            if (episode.isLive && episode.liveState >= 3) {
                findFragmentView<View>(R.id.chat_panel)?.show()
                chatPanelVisible = true
                findFragmentView<View>(R.id.unBody)?.gone()
                showChatPanel()
                findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
            }
        }
        // 固定コメントの展開/折りたたみ
        findFragmentView<AppCompatTextView>(R.id.unText)?.setOnClickListener {
            findFragmentView<AppCompatTextView>(R.id.unText)?.let { view ->
                view.maxLines = if (titleExpanded) Int.MAX_VALUE else 1
                view.setSingleLine(!titleExpanded)
                titleExpanded = !titleExpanded
            }
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
        }
        // Closing the panel cancels both subscriptions, so no comments or admin actions arrive
        // while it is hidden.
        findFragmentView<View>(R.id.btnCloseLive)?.setOnClickListener {
            findFragmentView<View>(R.id.chat_panel)?.gone()
            chatPanelVisible = false
            commentJob?.cancel()
            adminJob?.cancel()
            findFragmentView<EditText>(R.id.et_comment_live)?.hideKeyboardFromView()
        }
        findFragmentView<View>(R.id.btn_cancel_user_name)?.setOnClickListener {
            findFragmentView<View>(R.id.user_name_panel)?.show()
            findFragmentView<View>(R.id.chat_panel)?.gone()
            chatPanelVisible = false
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
        }
        findFragmentView<View>(R.id.btn_edit_user_name)?.setOnClickListener {
            findFragmentView<View>(R.id.user_name_panel)?.gone()
            findFragmentView<View>(R.id.chat_panel)?.show()
            chatPanelVisible = true
            findFragmentView<EditText>(R.id.et_message)?.hideKeyboardFromView()
        }
        findFragmentView<View>(R.id.cancel_edit)?.setOnClickListener {
            findFragmentView<View>(R.id.user_name_panel)?.show()
            findFragmentView<View>(R.id.chat_panel)?.gone()
            chatPanelVisible = false
            findFragmentView<EditText>(R.id.et_message)?.setText(findFragmentView<TextView>(R.id.tvUserNameLive)?.text)
            findFragmentView<EditText>(R.id.et_comment_live)?.hideKeyboardFromView()
            findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
        }
        // ユーザー名の登録
        findFragmentView<View>(R.id.btn_save_user_name)?.setOnClickListener {
            findFragmentView<EditText>(R.id.et_message)?.hideKeyboardFromView()
            showProgress()
            val userName = findFragmentView<EditText>(R.id.et_message)?.text.toString()
            // Logged-in users register their name under their user id, others under the device
            // UUID; the reply comes through chatUserInfo into applyUserInfo, which hides the
            // progress.
            val userId = if (isLoggedIn()) getUserId() else getUuid()
            viewModelLive.setChatUserName(
                EpisodeChatParam(
                    episodeId = episode.id,
                    userName = userName,
                    userId = userId
                )
            )
        }
    }

    /**
     * Lays out the normal controls first, then hides the live label, rotate and live buttons and
     * shows the controls container only when showOverlay is true, with play and pause shown as
     * paused.
     */
    private fun showLockedLayout(showOverlay: Boolean) {
        updateControlVisibility()
        findFragmentView<View>(R.id.live_label)?.gone()
        findFragmentView<View>(R.id.btn_rotate)?.gone()
        findFragmentView<TextView>(R.id.txt_live_to_vod)?.gone()
        findFragmentView<View>(R.id.player_controls_container)?.visibleIf(showOverlay)
        updatePlayPauseIcons(false)
        findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress()
    }

    /**
     * No icon for 3 lines or fewer; more lines than maxLines means collapsed, so it shows expand
     * more, otherwise expand less. For example, 5 lines with maxLines 3 show expand more, and
     * after a tap sets no limit they show expand less.
     */
    private fun updateTitleLayout() {
        findFragmentView<AppCompatTextView>(R.id.abstract_title)?.let { titleView ->
            titleView.setDrawableBottom(
                when {
                    titleView.lineCount <= 3 -> 0
                    titleView.lineCount > titleView.maxLines -> R.drawable.ic_expand_more
                    else -> R.drawable.ic_expand_less
                }
            )
        }
        view?.post { findFragmentView<MotionLayout>(R.id.motion_layout)?.updateProgress() }
    }

    /**
     * Central control refresh: it hides unused controls, sets live and quality visibility,
     * recomputes position and edge state, picks the layout through the DVR branches, binds buttons
     * once, styles the chat button and sets a 3 s controller timeout.
     */
    private fun updateControlVisibility() {
        findFragmentView<ImageView>(R.id.play_speed)?.gone()
        findFragmentView<View>(R.id.tv_time_shift_notice)?.gone()
        findFragmentView<View>(R.id.exo_position)?.gone()
        findFragmentView<View>(R.id.prev_episode)?.gone()
        findFragmentView<View>(R.id.next_episode)?.gone()
        findFragmentView<View>(R.id.prev_episode_label)?.gone()
        findFragmentView<View>(R.id.next_episode_label)?.gone()
        findFragmentView<TextView>(R.id.txt_live_to_vod)?.visibleIf(isLive())
        findFragmentView<ImageView>(R.id.btn_quality)?.visibleIf(isStreamActive())
        findFragmentView<TextView>(R.id.time)?.visibleIf(isLive())
        updateSeekPosition()
        findFragmentView<View>(R.id.live_indicator)?.visibleIf(!isLive())
        val live = isLive()
        updateTimeShiftUi(live && isNearLiveEdge())
        if (episode.isDvr()) {
            updateTimeShiftControls()
        } else {
            updateDvrControls()
        }
        findFragmentView<ImageView>(R.id.movie_caster_icon_img)
            ?.visibleIf(episode.liveState > 2 && isLoggedIn() && isMemberShip())
        findFragmentView<ImageView>(R.id.movie_caster_icon_img)?.setToggleImage(episode.canPlay(activityContext))
        // setupButtons needs these views laid out, so it runs on the first refresh after view
        // creation, not in onViewCreated.
        if (!controlsBound) {
            controlsBound = true
            setupButtons()
        }
        if (isMemberShip() && 2 != episode.liveState) {
            updateSeekPosition()
            updateTimeShiftUi(isLive() && isNearLiveEdge())
        }
        if (episode.isLive && episode.liveState >= 3) {
            // 配信中は赤ライブアイコン
            findFragmentView<TextView>(R.id.btn_open_chat)?.setDrawableStart(R.drawable.ic_live_dot_red_scaled)
            findFragmentView<TextView>(R.id.btn_open_chat)?.setTextColor(activityContext.getColor(R.color.hummingbird))
        } else {
            findFragmentView<TextView>(R.id.btn_open_chat)?.setDrawableStart(R.drawable.ic_live_dot_blue_scaled)
            findFragmentView<TextView>(R.id.btn_open_chat)?.setTextColor(activityContext.getColor(R.color.red_btn))
        }
        findFragmentView<TextView>(R.id.btn_open_chat)?.visibleIf(episode.enableChat == 1)
        playerView?.controllerShowTimeoutMs = 3000
        playerView?.keepScreenOn = true
        // Shows the controller again if it was fully shown when the fragment paused.
        if (viewModel.controllerVisible) {
            playerView?.showController()
        }
    }

    /**
     * Members get the time-shift layout with the guide hidden; others get the guide messages.
     */
    private fun updateTimeShiftControls() {
        if (isMemberShip()) {
            applyTimeShiftLayout()
            hideGuideViews()
        } else {
            showGuideMessages()
        }
    }

    private fun updateDvrControls() {
        if (episode.isDvr() && isMemberShip()) {
            applyLiveLayout()
            hideGuideViews()
        } else {
            showGuideMessages()
        }
    }

    private fun hideGuideViews() {
        findFragmentView<TextView>(R.id.tv_guide_title)?.gone()
        findFragmentView<TextView>(R.id.tv_guide_message)?.gone()
        findFragmentView<TextView>(R.id.tv_guide_sub)?.gone()
        findFragmentView<View>(R.id.btn_purchase)?.gone()
        findFragmentView<TextView>(R.id.btn_login)?.gone()
        findFragmentView<TextView>(R.id.btn_subscribe)?.gone()
    }

    // 会員でない場合の案内表示
    private fun showGuideMessages() {
        if (episode.isDvr()) {
            // This reduces to logged in without premium membership, where non-members see only the
            // subscribe guidance; logged-out users and premium members fall to the else branch
            // with login and purchase guidance.
            if (isLoggedIn() && (!isLoggedIn() || !isPremiumMembership())) {
                if (!isMemberShip()) {
                    hidePlaybackControls()
                    findFragmentView<View>(R.id.btn_purchase)?.gone()
                    findFragmentView<TextView>(R.id.txt_live_to_vod)?.gone()
                    findFragmentView<TextView>(R.id.btn_login)?.gone()
                    findFragmentView<TextView>(R.id.tv_guide_title)?.visible()
                    findFragmentView<TextView>(R.id.tv_guide_title)?.setText(R.string.live_guide_title)
                    findFragmentView<TextView>(R.id.tv_guide_message)?.visible()
                    findFragmentView<TextView>(R.id.tv_guide_message)?.setText(R.string.live_guide_message)
                    findFragmentView<TextView>(R.id.tv_guide_sub)?.visible()
                    findFragmentView<TextView>(R.id.btn_subscribe)?.visible()
                    findFragmentView<TextView>(R.id.btn_subscribe)?.setText(R.string.live_guide_subscribe)
                }
            } else {
                hidePlaybackControls()
                findFragmentView<View>(R.id.btn_purchase)?.visible()
                findFragmentView<TextView>(R.id.txt_live_to_vod)?.gone()
                findFragmentView<TextView>(R.id.tv_guide_title)?.visible()
                findFragmentView<TextView>(R.id.tv_guide_title)?.setText(R.string.live_guide_title)
                findFragmentView<TextView>(R.id.tv_guide_message)?.visible()
                findFragmentView<TextView>(R.id.tv_guide_message)?.setText(R.string.live_guide_message)
                findFragmentView<TextView>(R.id.btn_login)?.visible()
                findFragmentView<TextView>(R.id.btn_login)?.setText(R.string.live_guide_login)
            }
        }
    }

    /**
     * Hides every seek and play control so only the guidance remains over the player.
     */
    private fun hidePlaybackControls() {
        findFragmentView<View>(R.id.back_10_sec)?.gone()
        findFragmentView<View>(R.id.forward_10_sec)?.gone()
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.gone()
        findFragmentView<TextView>(R.id.time)?.gone()
        findFragmentView<View>(R.id.live_label)?.gone()
        findFragmentView<View>(R.id.live_indicator)?.gone()
        findFragmentView<View>(R.id.btn_play)?.gone()
        findFragmentView<View>(R.id.btn_pause)?.gone()
        findFragmentView<View>(R.id.btn_rotate)?.gone()
        findFragmentView<View>(R.id.btn_from_start)?.gone()
    }

    /**
     * Live-only layout: the live label and rotate button show, while the time bar is invisible but
     * keeps its space and the seek controls are hidden.
     */
    private fun applyLiveLayout() {
        findFragmentView<View>(R.id.live_label)?.visible()
        findFragmentView<View>(R.id.player_controls_container)?.gone()
        findFragmentView<View>(R.id.back_10_sec)?.gone()
        findFragmentView<View>(R.id.forward_10_sec)?.gone()
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.invisible()
        findFragmentView<TextView>(R.id.time)?.gone()
        findFragmentView<View>(R.id.live_indicator)?.gone()
        findFragmentView<View>(R.id.btn_rotate)?.visible()
        findFragmentView<ImageView>(R.id.play_speed)?.gone()
        findFragmentView<View>(R.id.btn_from_start)?.gone()
    }

    /**
     * Time-shift layout with double tap and fast forward enabled. liveState 4 gets forward 10 s,
     * the live indicator and the speed toggle; other states get the from-start button instead.
     */
    private fun applyTimeShiftLayout() {
        (playerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(true)
        playerView?.setShowFastForwardButton(true)
        findFragmentView<View>(R.id.live_label)?.gone()
        findFragmentView<View>(R.id.player_controls_container)?.visible()
        findFragmentView<View>(R.id.back_10_sec)?.visible()
        findFragmentView<View>(R.id.forward_10_sec)?.gone()
        findFragmentView<DefaultTimeBar>(R.id.exo_progress)?.visible()
        findFragmentView<TextView>(R.id.time)?.gone()
        findFragmentView<View>(R.id.live_indicator)?.gone()
        findFragmentView<View>(R.id.btn_rotate)?.visible()
        findFragmentView<ImageView>(R.id.play_speed)?.visible()
        findFragmentView<ImageView>(R.id.play_speed)?.let { setToggleImage(it, 4 == episode.liveState) }
        if (4 == episode.liveState) {
            findFragmentView<View>(R.id.btn_from_start)?.gone()
            findFragmentView<View>(R.id.live_indicator)?.show()
            findFragmentView<View>(R.id.forward_10_sec)?.show()
        } else {
            findFragmentView<View>(R.id.btn_from_start)?.show()
            findFragmentView<View>(R.id.live_indicator)?.gone()
            findFragmentView<View>(R.id.forward_10_sec)?.gone()
        }
    }

    companion object {

        /**
         * The bundle becomes the arguments that onViewCreated reads for INTENT_EXTRA_IS_ROTATION
         * and INTENT_EXTRA_EXPAND_EPISODE; a null bundle leaves isPlayable false.
         */
        fun newInstance(bundle: Bundle?): LiveDetailsPremiumFragment {
            val fragment = LiveDetailsPremiumFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
