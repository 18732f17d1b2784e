package jp.co.fendevo.webapi.v4.features.detail.doubletap

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.Player

/**
 * The double-tap seek overlay shown over the player: a double tap on the right half seeks 10
 * seconds forward, on the left half 10 seconds back. Repeated taps in the same direction add up in
 * the [SecondsView]; the overlay's listener hears when the animation starts and ends.
 */
class YouTubeOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), DoubleTapListener {

    interface OverlayListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    private var overlayListener: OverlayListener? = null
    private var player: Player? = null
    private var animating = false
    private val secondsView = SecondsView(context, null)
    private val endAnimation = Runnable {
        animating = false
        secondsView.hideViews()
        secondsView.seconds = 0
        overlayListener?.onAnimationEnd()
    }

    init {
        addView(secondsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOverlayListener(listener: OverlayListener) {
        overlayListener = listener
    }

    fun bindPlayer(player: Player) {
        this.player = player
    }

    /** Looks the view up anywhere in the window, so controls beside the overlay are found too. */
    fun <T : View> findChild(id: Int): T? = rootView.findViewById(id)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers with the double-tap player view that shares this overlay's parent.
        val siblings = parent as? ViewGroup ?: return
        for (i in 0 until siblings.childCount) {
            (siblings.getChildAt(i) as? DoubleTapPlayerView)?.doubleTapListener = this
        }
    }

    override fun onGestureMove(x: Float, y: Float) {
        val player = player ?: return
        val forward = x > width / 2f
        if (!animating || secondsView.isForward != forward) {
            secondsView.seconds = 0
            secondsView.isForward = forward
        }
        if (!animating) {
            animating = true
            overlayListener?.onAnimationStart()
        }
        val duration = player.duration
        var target = player.currentPosition + if (forward) SEEK_MS else -SEEK_MS
        if (duration > 0 && target > duration) target = duration
        if (target < 0L) target = 0L
        player.seekTo(target)
        secondsView.seconds += (SEEK_MS / 1000L).toInt()
        removeCallbacks(endAnimation)
        postDelayed(endAnimation, secondsView.cycleDuration)
    }

    override fun onGestureScroll(distanceX: Float, distanceY: Float) {
        // A scroll is not a seek; it only ends a running animation early.
        if (animating) {
            removeCallbacks(endAnimation)
            endAnimation.run()
        }
    }

    companion object {
        private const val SEEK_MS = 10000L
    }
}
