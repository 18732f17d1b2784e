/*
 * Drives the compact player shown when the video overlay is collapsed, and switches between
 * compact and full modes as a MotionLayout transition moves. Taps on the compact area and its
 * play/pause button pass through an access check: non-rental episodes need a login, rental ones
 * need a membership. After that they toggle the controls, and the controls hide themselves again
 * after three seconds. Transition callbacks mirror progress onto the activity's overlay and set
 * the player mode. updateProgress runs a one-second loop on the main handler, and resetProgress
 * stops it.
 */
package jp.co.fendevo.webapi.v4.features.detail

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.createMainHandler
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.isVisible
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.makeVisible
import jp.co.fendevo.webapi.v4.core.extension.postDelayed2
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.supportsPictureInPicture
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.detail.doubletap.DoubleTapPlayerView
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import kotlin.math.abs

class MiniPlayerController2(
    private val mPlayerView: PlayerView,
    private val topActivity: TopListActivity,
    private val miniPlayerController: RelativeLayout,
    private val miniExoPause: ImageView,
    private val miniThumbnail: ImageView,
    private val thumbnailURL: String,
    private val onFullView: () -> Unit
) : MotionLayout.TransitionListener {

    /**
     * Read only in setFullscreenMode, so a change made through setDoubleTapEnabled takes effect on
     * the next transition callback.
     */
    private var doubleTapEnabled = true
    /**
     * Resolved from the activity on first access and cached after that, so a later change to the
     * activity's episodeView is not seen here.
     */
    val episodeView: EpisodeView by lazy { fetchEpisodeView() }

    /**
     * Initializers run in declaration order, so this block runs before handler and the runnables
     * below are assigned. Anything called from here must not touch them; updatePlayPauseIcon does
     * not.
     */
    init {
        bindClickListeners()
        updateInitialState()
    }

    /**
     * Shared by the three-second hide timer and the one-second progress loop.
     */
    private val handler = createMainHandler(this)

    private val progressUpdater =
        Runnable {
            updateProgress()
        }

    private val hideControlsRunnable = Runnable { hideControlsNow() }

    /**
     * Access rule: a non-rental episode requires a login, and a rental episode requires a
     * membership.
     */
    private fun MiniPlayerController2.isPlaybackActive(): Boolean {
        if (!this.episodeView.isRental() && this.isLoggedIn()) {
            return true
        }
        if (this.episodeView.isRental() && this.isMemberShip()) {
            return true
        }
        return false
    }

    /**
     * Removing the pending runnable first restarts the countdown, so repeated calls keep the
     * controls up for three seconds after the latest one.
     */
    private fun MiniPlayerController2.scheduleHide() {
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 3000L)
    }

    /**
     * Acts only for rental episodes in liveState 2, 3 or 4. Non-members get the static thumbnail
     * in place of playback, and members have it hidden; other states leave it untouched.
     */
    private fun MiniPlayerController2.updateThumbnailVisibility() {
        if (this.episodeView.isRental()) {
            when (this.episodeView.liveState) {
                2 -> {
                    if (!this.isMemberShip()) {
                        showThumbnailOnly()
                    } else if (this.isMemberShip()) {
                        miniThumbnail.hide()
                    }
                }
                3, 4 -> {
                    if (!this.isMemberShip()) {
                        showThumbnailOnly()
                    } else if (this.isMemberShip()) {
                        miniThumbnail.hide()
                    }
                }
                else -> Unit
            }
        }
    }

    private fun fetchEpisodeView(): EpisodeView = topActivity.episodeView

    private fun hideControlsNow() {
        miniPlayerController.hide()
        miniExoPause.hide()
    }

    private fun MiniPlayerController2.updateInitialState() {
        if (isPlaybackActive()) {
            updatePlayPauseIcon()
        } else {
            miniExoPause.hide()
        }
    }

    /**
     * Both listeners route through isPlaybackActive, so users without access cannot reveal or use
     * the controls.
     */
    private fun MiniPlayerController2.bindClickListeners() {
        miniPlayerController.setOnClickListener { onMiniPlayerClicked(it) }
        miniExoPause.setOnClickListener { onPlayPauseClicked(it) }
    }

    private fun MiniPlayerController2.onMiniPlayerClicked(view: View) {
        if (isPlaybackActive()) {
            updateControlsVisibility(!view.isVisible())
        }
    }

    private fun MiniPlayerController2.onPlayPauseClicked(view: View) {
        if (!isPlaybackActive()) {
            miniExoPause.hide()
            return
        }

        // State 4 is Player.STATE_ENDED. A tap then restarts from the beginning rather than
        // toggling play.
        if (mPlayerView.player?.playbackState == 4) {
            mPlayerView.player?.seekTo(0L)
            updateControlsVisibility(true)
            // Set after updateControlsVisibility so that it overrides the icon picked there.
            miniExoPause.setImageResource(R.drawable.ic_round_pause_mini)
        } else {
            val isPlaying = mPlayerView.player?.playWhenReady ?: false
            // A paused player is not resumed while the activity reports an interruption, but
            // pausing is always allowed.
            if (!isPlaying && topActivity.isInterrupted()) return
            mPlayerView.player?.setPlayWhenReady(!isPlaying)
            updateControlsVisibility(true)
        }
    }

    private fun showControlsAfterDelay() {
        if (isPlaybackActive()) {
            updateControlsVisibility(true)
        }
    }

    /**
     * Used in both directions: the controller is enabled before it is shown, and disabled only
     * after it has been hidden.
     */
    private fun setFullscreenMode(fullscreen: Boolean) {
        if (fullscreen) {
            (mPlayerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(doubleTapEnabled)
            mPlayerView.setUseController(true)
            mPlayerView.showController()
            mPlayerView.findViewById<View>(R.id.exo_minimal_controls)?.show()
        } else {
            (mPlayerView as? DoubleTapPlayerView)?.setDoubleTapEnabled(doubleTapEnabled)
            mPlayerView.hideController()
            mPlayerView.findViewById<View>(R.id.exo_minimal_controls)?.hide()
            mPlayerView.setUseController(false)
        }
    }

    private fun showThumbnailOnly() {
        miniThumbnail.makeVisible()
        miniThumbnail.loadCasterImage(thumbnailURL)
        miniExoPause.hide()
        val timeBar = miniPlayerController.findViewById<View>(R.id.exo_minimal_progress)
        timeBar.hide()
    }

    private fun updatePlayPauseIcon() {
        // Shows the pause icon only while playing and not ended. An ended player with
        // playWhenReady still true gets the play icon.
        val isPlaying = mPlayerView.player?.playWhenReady == true && mPlayerView.player?.playbackState != 4
        miniExoPause.setImageResource(
            if (isPlaying) R.drawable.ic_round_pause_mini else R.drawable.ic_round_play_mini
        )
    }

    /**
     * Each call restarts the hide timer, so the controls vanish three seconds after the last
     * interaction even when visible is false.
     */
    fun updateControlsVisibility(visible: Boolean) {
        miniPlayerController.setVisibleOrGone(visible)
        miniExoPause.setVisibleOrGone(visible)
        updatePlayPauseIcon()
        scheduleHide()
        updateThumbnailVisibility()
    }

    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float,
    ) {
        // Progress is folded to its absolute value. For example, -0.3 gives 0.3, which is at most
        // 0.5, so full mode applies.
        val offset = abs(progress)
        topActivity.findViewById<MotionLayout>(R.id.videoOverlay).setProgress(offset)
        setFullscreenMode(offset <= 0.5f)
    }

    override fun onTransitionStarted(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
    ) {
        setFullscreenMode(false)
    }

    override fun onTransitionCompleted(
        motionLayout: MotionLayout,
        currentId: Int,
    ) {

        // When the layout has settled outside the fullscreen state it is driven to fullscreen, and
        // mode 2 is set if the user has access. For a rental, isUnRental reduces to isMemberShip,
        // so membership alone decides. For a non-rental, mode 2 applies when the episode is unpaid
        // or the user is logged in.
        if (motionLayout.currentState != R.id.fullscreen) {
            // full screen
            topActivity.findViewById<MotionLayout>(R.id.videoOverlay).transitionToState(R.id.fullscreen)
            val isUnEpisodeat =
                (!episodeView.isPaidContent() || this.isLoggedIn())
            val isUnRental = (!episodeView.isRental() || this.isMemberShip())

            if (episodeView.isRental()) {
                topActivity.setPlayerMode(
                    if (isUnRental && isMemberShip()) 2 else 1,
                    false,
                )
            } else {
                topActivity.setPlayerMode(if (isUnEpisodeat) 2 else 1, false)
            }

            setFullscreenMode(true)
            onFullView()
        } else {
            // mini mode
            topActivity.findViewById<MotionLayout>(R.id.videoOverlay).transitionToState(R.id.mini)
            // Compact mode always uses mode 1, whatever the user's access.
            topActivity.setPlayerMode(1, false)
            setFullscreenMode(false)
            ({
                showControlsAfterDelay()
            }).postDelayed2()
            updateThumbnailVisibility()
        }
        // Runs after either branch so that picture-in-picture parameters match the new mode.
        if (topActivity.supportsPictureInPicture()) {
            topActivity.updatePictureInPictureParams()
        }
    }

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float,
    ) = Unit

    /**
     * With no player, all values default to 0 and the state to 1, so the loop stops.
     */
    fun updateProgress() {
        val timeBar = miniPlayerController.findViewById<DefaultTimeBar>(R.id.exo_minimal_progress)
        val player = mPlayerView.player
        val duration = player?.duration ?: 0L
        val position = player?.currentPosition ?: 0L
        val buffered = player?.bufferedPosition ?: 0L

        timeBar.setDuration(duration)
        timeBar.setPosition(position)
        timeBar.setBufferedPosition(buffered)

        // Clearing before any repost keeps a single pending update even when this is also called
        // from outside.
        handler.removeCallbacks(progressUpdater)

        val state = player?.playbackState ?: 1
        // Ended (4) and idle (1) end the loop and show the play icon for ended. Any later restart
        // needs another call here.
        when (state) {
            4 -> {
                miniExoPause.setImageResource(R.drawable.ic_round_play_mini)
            }
            1 -> Unit
            else -> {
                handler.postDelayed(progressUpdater, 1000)
            }
        }
    }

    /**
     * Stops the loop and sets position equal to duration.
     */
    fun resetProgress() {
        handler.removeCallbacks(progressUpdater)
        val timeBar = miniPlayerController.findViewById<DefaultTimeBar>(R.id.exo_minimal_progress)
        timeBar.setDuration(1L)
        timeBar.setPosition(1L)
    }

    fun setDoubleTapEnabled(enabled: Boolean) {
        doubleTapEnabled = enabled
    }
}
