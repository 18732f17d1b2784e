/*
 * Drives the mini player overlay while the detail MotionLayout moves between its start and mini
 * states. As a TransitionListener it copies transition progress onto the activity's root
 * MotionLayout and switches the full PlayerView controller on or off. When a transition ends, it
 * settles both layouts, picks the activity's player mode and refreshes picture-in-picture
 * parameters. Taps on the overlay and its button change the player and the icon. A main-thread
 * handler hides the button 3000 ms later and redraws the progress bar every second while the
 * player is active. Episode kind (live, paid, rental, free), liveState, login and membership
 * decide what shows.
 */
package jp.co.fendevo.webapi.v4.features.detail

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.media3.common.Player
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.createMainHandler
import jp.co.fendevo.webapi.v4.core.extension.fadeIn
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.isVisible
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.postDelayed2
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.supportsPictureInPicture
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.detail.doubletap.DoubleTapPlayerView
import kotlin.math.abs

/**
 * The init block already installs the click listeners and the first icon. thumbnailURL only seeds
 * the thumbnail, which setCurrentThumbUrl can replace. onFullView runs each time a transition ends
 * away from R.id.start.
 */
class MiniPlayerController(
    private val mPlayerView: PlayerView,
    private val topActivity: TopListActivity,
    private val miniPlayerController: RelativeLayout,
    private val miniExoPause: ImageView,
    private val miniThumbnail: ImageView,
    private val thumbnailURL: String,
    private val onFullView: () -> Unit
): MotionLayout.TransitionListener  {

    /**
     * Shared by the progress loop and the auto-hide timer. Each reschedule removes its pending
     * runnable first, so at most one of each stays queued.
     */
    private val handler: Handler = createMainHandler(this)
    /**
     * One fixed instance, so removeCallbacks in updateProgress can cancel the tick that is already
     * queued.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateProgress()
        }
    }
    /**
     * Posted by scheduleAutoHide. It fires 3000 ms after the last show, tap or state refresh.
     */
    private val hideRunnable = Runnable { updateMiniPauseVisibility() }

    /**
     * Loaded by showMiniPlayerThumbnail. It is seeded from thumbnailURL in setupListeners.
     */
    private var currentThumbUrl: String = ""

    /**
     * Affects showing only: when true, showing fades the overlay in, while hiding is never
     * animated.
     */
    private var animate = true

    /**
     * Stored only. It reaches DoubleTapPlayerView at the next setMiniPlayerControlsEnabled call.
     */
    private var doubleTapEnabled = true

    /** Set while the episode cannot be played; the mini play button then starts nothing. */
    private var locked = false

    init {
        setupListeners()
    }

    fun setAnimate(b: Boolean) {
        animate = b
    }

    fun setCurrentThumbUrl(url: String) {
        currentThumbUrl = url
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun setDoubleTapEnabled(enabled: Boolean) {
        doubleTapEnabled = enabled
    }

    /**
     * Public entry that recomputes the play/stop icon from the player's current state.
     */
    fun refreshPauseIcon() {
        updatePlayPauseIcon()
    }

    /**
     * Runs once from init, before any transition callback can arrive.
     */
    private fun setupListeners() {
        updateMiniPauseIcon()
        currentThumbUrl = thumbnailURL

        miniPlayerController.setOnClickListener { miniPlayerClicked(it) }
        miniExoPause.setOnClickListener { miniPlayButtonClicked(it) }
    }

    /**
     * The root layout gets the absolute progress, so both layouts move together. For example, at
     * 0.3 the overlay stays gone and the controls stay on. At 0.7 the controls turn off. The
     * overlay shows only at exactly 1.
     */
    override fun onTransitionChange(
        motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float
    ) {
        val absProgress = abs(progress)
        topActivity.findViewById<MotionLayout>(R.id.root).progress = absProgress

        miniPlayerController.setVisibleOrGone(absProgress == 1f)
        setMiniPlayerControlsEnabled(absProgress <= 0.5f)

    }

    /**
     * Controls turn off as soon as a transition starts. onTransitionChange turns them back on
     * while progress stays at or below 0.5.
     */
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        setMiniPlayerControlsEnabled(false)
    }

    /**
     * Ending away from R.id.start sends the root to start, sets the mode, restores the controls
     * and calls onFullView. Ending at start sends the root to R.id.mini in mode 1, turns off the
     * controls, shows the button and queues a state refresh.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
        if (motionLayout.currentState != R.id.start) {
            topActivity.findViewById<MotionLayout>(R.id.root).transitionToState(R.id.start)

            // This is false only for paid content when the user is not logged in.
            val shouldShowController = if(topActivity.episodeView.isPaidContent()) {
                 if(topActivity.episodeView.isPaidContent() && isLoggedIn()) true else false
            }else true
            // This is false only for a rental when the user is not a member.
            val isExcludedEpisode = if(topActivity.episodeView.isRental()) {
                if(topActivity.episodeView.isRental() && isMemberShip()) true else false
            }else true

            // Rentals get mode 2 only for members. Other episodes get mode 1 for paid content
            // without login, and mode 2 otherwise.
            if(topActivity.episodeView.isRental()) {
                topActivity.setPlayerMode(
                    if (!isExcludedEpisode || !isMemberShip()) 1 else 2,
                    false
                )
            }else topActivity.setPlayerMode(if (!shouldShowController) 1 else 2, false)

            setMiniPlayerControlsEnabled(true)
            onFullView()
        } else {

            topActivity.findViewById<MotionLayout>(R.id.root).transitionToState(R.id.mini)
            topActivity.setPlayerMode(1, false)

            setMiniPlayerControlsEnabled(false)
            updateControlsVisibility(true)

            // The refresh goes through the postDelayed2 extension instead of running inline, so
            // updateAfterStateChange runs when that extension fires it.
            val delayedUpdate: () -> Unit = { updateStateDelayed() }
            delayedUpdate.postDelayed2()
        }

        if (topActivity.supportsPictureInPicture()) {
            topActivity.updatePictureInPictureParams()
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
        // The motion scene defines no triggers, so there is nothing to react to.
    }

    /**
     * The overlay passes itself, so a tap toggles its own visibility. Paid content with login, or
     * a rental with membership, ignores taps while liveState is 2. Every other case toggles, for
     * example a free episode at liveState 2.
     */
    private fun miniPlayerClicked(view: View) {
        if (topActivity.episodeView.isPaidContent() && isLoggedIn()) {
            if (topActivity.episodeView.liveState != 2) {
                setMiniPlayerVisible(!view.isVisible())
            }
        } else if (topActivity.episodeView.isRental() && isMemberShip()) {
            if (topActivity.episodeView.liveState != 2) {
                setMiniPlayerVisible(!view.isVisible())
            }
        } else {
            setMiniPlayerVisible(!view.isVisible())
        }
    }

    private fun miniPlayButtonClicked(view: View) {
        // A GONE button ignores clicks. At STATE_ENDED a tap rewinds to 0. Otherwise it flips
        // playWhenReady, and a start is refused while isInterrupted() holds. Pausing is never
        // blocked.
        if (view.visibility == View.GONE) return
        val player = mPlayerView.player
        // seekTo(0) leaves playWhenReady as it was, and the icon is set to stop directly.
        if (player?.playbackState == Player.STATE_ENDED) {
            mPlayerView.player?.seekTo(0)
            setMiniPlayerVisible(true)
            miniExoPause.setImageResource(R.drawable.ic_baseline_stop_24)
        } else {
            val shouldPlay = mPlayerView.player?.playWhenReady != true
            // locked refuses a start just as isInterrupted() does.
            if (shouldPlay && (locked || topActivity.isInterrupted())) return
            mPlayerView.player?.playWhenReady = shouldPlay
            setMiniPlayerVisible(true)
        }
    }

    private fun updateStateDelayed() {
        updateAfterStateChange()
    }

    /**
     * Visibility is read back after the change instead of taken from the argument. When the
     * overlay is visible, the icon refreshes and the 3000 ms hide restarts. refreshVisibility then
     * applies the thumbnail rules, which can hide the button again.
     */
    private fun setMiniPlayerVisible(visible: Boolean) {
        if (animate && visible) {
            miniPlayerController.fadeIn()
        } else {
            miniPlayerController.setVisibleOrGone(visible)
        }
        updateControlsVisibility(miniPlayerController.isVisible())

        if (miniPlayerController.isVisible()) {
            updatePlayPauseIcon()
            scheduleAutoHide()
        }

        refreshVisibility()
    }

    /**
     * Drops any pending hide first, so repeated taps keep the button up until 3000 ms after the
     * last one.
     */
    private fun scheduleAutoHide() {
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 3000)
    }

    /**
     * True when the user is not logged in, or for a rental without membership. Only
     * updateControlsVisibility reads it.
     */
    private fun shouldHideMiniPlayer(): Boolean {
        return when {
            !isLoggedIn() -> true
            topActivity.episodeView.isRental() && !isMemberShip() -> true
            else -> false
        }
    }

    /**
     * Swaps the playing overlay for the still image: it fades in and loads currentThumbUrl, then
     * hides the button and the progress bar.
     */
    private fun showMiniPlayerThumbnail() {
        miniThumbnail.fadeIn()
        miniThumbnail.loadCasterImage(currentThumbUrl)
        miniExoPause.hide()
        miniPlayerController.findViewById<View>(R.id.progress).hide()
    }

    /**
     * Enabling sets useController before showController, because PlayerView shows no controller
     * while useController is off. Disabling hides the controller before turning it off. The view
     * found by numeric id follows the controller, and a missing one is skipped.
     */
    private fun setMiniPlayerControlsEnabled(enabled: Boolean) {
        if (enabled) {
            (mPlayerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(doubleTapEnabled)
            mPlayerView.useController = true
            mPlayerView.showController()
            mPlayerView.findViewById<View?>(2131362670)?.show()
        } else {
            (mPlayerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(doubleTapEnabled)
            mPlayerView.hideController()
            mPlayerView.findViewById<View?>(2131362670)?.hide()
            mPlayerView.useController = false
        }
    }

    /**
     * The icon refresh and hide timer run only for paid content with login, a rental with
     * membership, or a free episode, each with liveState other than 2. The checks are exclusive in
     * that order, so a paid episode never reaches the free branch. refreshVisibility always runs.
     */
    private fun updateAfterStateChange() {
        if(topActivity.episodeView.isPaidContent()) {
            if (topActivity.episodeView.liveState != 2 && isLoggedIn()) {
                refreshPauseIcon()
                scheduleAutoHide()
            }
        }else if(topActivity.episodeView.isRental()) {
            if (topActivity.episodeView.liveState != 2 && isMemberShip()) {
                refreshPauseIcon()
                scheduleAutoHide()
            }
        }else if(topActivity.episodeView.isFree() && topActivity.episodeView.liveState != 2){
            refreshPauseIcon()
            scheduleAutoHide()
        }
        refreshVisibility()
    }

    /**
     * Sets the first icon. A live episode gets stop only at liveState 3 or 4 with login or
     * membership. Paid content with login, a rental with membership, or a free episode also gets
     * stop. Where refreshPauseIcon follows, the player's state decides the final icon.
     */
    private fun updateMiniPauseIcon() {
        if(topActivity.episodeView.isLive) {
            if ((topActivity.episodeView.liveState == 3 || topActivity.episodeView.liveState == 4) && (isLoggedIn() || isMemberShip())){
                    miniExoPause.setImageResource(R.drawable.ic_baseline_stop_24)
                    refreshPauseIcon()
            }
        } else if(topActivity.episodeView.isPaidContent() && isLoggedIn()){
            miniExoPause.setImageResource(R.drawable.ic_baseline_stop_24)
            refreshPauseIcon()
        }else if(topActivity.episodeView.isRental() && isMemberShip()){
            miniExoPause.setImageResource(R.drawable.ic_baseline_stop_24)
            refreshPauseIcon()
        }else if(topActivity.episodeView.isFree()){
            miniExoPause.setImageResource(R.drawable.ic_baseline_stop_24)
        }
    }

    /**
     * Stop means playing: playWhenReady must be true and the state not ENDED. For example,
     * playWhenReady true at ENDED shows play, and so does a missing player.
     */
    private fun updatePlayPauseIcon() {
        val isPlaying = mPlayerView.player?.playWhenReady == true &&
            mPlayerView.player?.playbackState != Player.STATE_ENDED
        miniExoPause.setImageResource(
            if (isPlaying) R.drawable.ic_baseline_stop_24 else R.drawable.ic_baseline_play_arrow_24
        )
    }

    /**
     * Public, and a caller must call it once to start the loop. The bar shows 0 for every value
     * when there is no player. After that it reposts itself every 1000 ms until the state is IDLE
     * or ENDED. ENDED also switches the icon to play.
     */
    fun updateProgress() {
        val progressView = miniPlayerController.findViewById<DefaultTimeBar>(R.id.progress)
        val player = mPlayerView.player
        val duration = player?.duration ?: 0L
        val position = player?.currentPosition ?: 0L
        val bufferedPosition = player?.bufferedPosition ?: 0L

        progressView.setDuration(duration)
        progressView.setPosition(position)
        progressView.setBufferedPosition(bufferedPosition)

        // Removing first keeps one queued tick even when a caller invokes this while a tick is
        // already queued.
        handler.removeCallbacks(progressUpdater)
        val playbackState = player?.playbackState ?: Player.STATE_IDLE
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            handler.postDelayed(progressUpdater, 1000)
        } else if (playbackState == Player.STATE_ENDED) {
            miniExoPause.setImageResource(R.drawable.ic_baseline_play_arrow_24)
        }
    }

    /**
     * Live episodes change the thumbnail only when they are rentals. Paid content without login,
     * and rentals without membership, show the thumbnail; otherwise it is hidden. Free non-live
     * episodes match no branch.
     */
    private fun refreshVisibility() {
        val ep = topActivity.episodeView
        when {
            ep.isLive -> {
                if (ep.isRental()) {
                    updateThumbnailVisibility()
                }
            }
            ep.isPaidContent() -> {
                if (!isLoggedIn()) showMiniPlayerThumbnail() else miniThumbnail.hide()
            }
            ep.isRental() -> {
                if (!isMemberShip()) showMiniPlayerThumbnail() else miniThumbnail.hide()
            }
        }
    }

    /**
     * Live episodes apply the requested visibility, then force the button hidden when
     * shouldHideMiniPlayer holds and the episode is not free. For example, a live paid episode
     * without login stays hidden even when visible is true.
     */
    fun updateControlsVisibility(visible: Boolean) {
        val ep = topActivity.episodeView
        when {
            ep.isLive -> {
                miniExoPause.setVisibleOrGone(visible)
                if (shouldHideMiniPlayer() && !ep.isFree()) {
                    miniExoPause.hide()
                }
            }
            else -> {
                 miniExoPause.setVisibleOrGone(visible)
            }
        }

    }

    /**
     * Target of the auto-hide timer. Free episodes hide the button only while isPlaying holds, so
     * a paused free episode keeps its play button. All other episodes always hide it.
     */
    private fun updateMiniPauseVisibility() {
        when {
            topActivity.episodeView.isFree() -> {
                if (mPlayerView.player?.isPlaying == true) miniExoPause.hide()
            }
            else -> {
                miniExoPause.hide()
            }
        }

    }

    /**
     * At liveState 2, non-members get the thumbnail, and members lose both the thumbnail and the
     * button. At 3 or 4, non-members get the thumbnail and members lose only the thumbnail. Any
     * other state changes nothing.
     */
    private fun updateThumbnailVisibility() {
        if (topActivity.episodeView.liveState == 2) {
            if (!isMemberShip()) {
                showMiniPlayerThumbnail()
            } else if (isMemberShip()) {
                miniThumbnail.hide()
                miniExoPause.hide()
            }
        } else if (topActivity.episodeView.liveState == 3 || topActivity.episodeView.liveState == 4) {
            if (!isMemberShip()) {
                showMiniPlayerThumbnail()
            } else if (isMemberShip()) {
                miniThumbnail.hide()
            }
        }
    }
}
