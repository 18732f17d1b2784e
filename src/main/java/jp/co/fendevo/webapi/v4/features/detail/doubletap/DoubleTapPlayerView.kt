/*
 * Runs every touch through a GestureDetector while double taps are enabled and a listener is set.
 * A double tap is passed on as one start, move and end at the tap point, and scrolls are passed on
 * as distances. Events the detector handles are consumed, except ACTION_DOWN, which always reaches
 * PlayerView.
 */
package jp.co.fendevo.webapi.v4.features.detail.doubletap

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.media3.ui.PlayerView

/**
 * A [PlayerView] that reports double taps to a [DoubleTapListener] (the [YouTubeOverlay] beside
 * it registers itself). Single taps keep the player view's own controller toggling.
 */
class DoubleTapPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {

    var doubleTapListener: DoubleTapListener? = null

    private var doubleTapEnabled = true

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Without a listener, the tap is left unhandled.
            val listener = doubleTapListener ?: return false
            listener.onGestureStart(e.x, e.y)
            listener.onGestureMove(e.x, e.y)
            listener.onGestureEnd()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            doubleTapListener?.onGestureScroll(distanceX, distanceY)
            // Returns false so the scroll is reported without being consumed.
            return false
        }
    })

    fun setDoubleTapEnabled(enabled: Boolean) {
        doubleTapEnabled = enabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (doubleTapEnabled && doubleTapListener != null && gestureDetector.onTouchEvent(event) &&
            event.actionMasked != MotionEvent.ACTION_DOWN
        ) {
            return true
        }
        return super.onTouchEvent(event)
    }
}
