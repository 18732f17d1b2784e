package jp.co.fendevo.webapi.v4.features.detail

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.isTapGesture

/**
 * Hosts the inflated MotionLayout and routes taps to player buttons, overlay items and the close
 * area before default dispatch.
 */
class VideoOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated without attaching and added in init, which makes it this view's only
     * child.
     */
    private val motionLayout: MotionLayout = LayoutInflater.from(context)
        .inflate(R.layout.view_video_overlay, this, false) as MotionLayout
    private val contentView = motionLayout.findViewById<View>(R.id.content)

    private var touchDownX: Float? = null
    private var touchDownY: Float? = null

    init {
        addView(motionLayout)
    }

    /**
     * Only progress above 0.95 calls transitionToEnd() and reports the tap as handled. Lower values return
     * false, so the event still reaches super.
     */
    private fun VideoOverlayView.trySnapToEnd(): Boolean {
        return when {
            motionLayout.progress < 0.05f -> false
            motionLayout.progress > 0.95f -> {
                motionLayout.transitionToEnd()
                true
            }
        else -> false               // don't intercept in the middle
        }
    }

    /**
     * Edges are excluded. The event position is compared with the view's bounds, both in this
     * overlay's coordinates.
     */
    private fun MotionEvent.isTouchInside(view: View): Boolean {
        val bounds = Rect(0, 0, view.width, view.height).also { offsetDescendantRectToMyCoords(view, it) }
        return x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom
    }

    /**
     * There is no bottom limit: any point below the top edge and within the width counts.
     */
    private fun MotionEvent.isTouchInsideTop(view: View): Boolean {
        return x > view.left && x < view.right && y > view.top
    }

    private fun VideoOverlayView.dispatchClicksToViews(event: MotionEvent, views: List<View>): Boolean {
        var clicked = false
        views.forEach { view ->
            if (event.isTouchInside(view)) {
                view.performClick()
                clicked = true
            }
        }
        return clicked
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every id here is asserted with !!, so each must exist in the layout or dispatch throws.
        // The full player sees the event first, and if it consumes it nothing else below runs.
        val inside = findChildView(R.id.exo_player_view_full)!!.let { ev.isTouchInside(it) }

        // 1. Check whether overlay should consume the event
        val overlayHandled = inside && findChildView(R.id.exo_player_view_full)!!.dispatchTouchEvent(ev)

        if (overlayHandled) return true

        // 2. Handle tap (ACTION_DOWN & ACTION_UP)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
            }

            MotionEvent.ACTION_UP -> {
                if (touchDownX != null && touchDownY != null &&
                    isTapGesture(touchDownX!!, ev.x, touchDownY!!, ev.y)
                ) {


                    // 1. ExoPlayer controller buttons (highest priority)
                    if (ev.isTouchInside(findChildView(R.id.exo_fullscreen)!!) &&
                        findChildView(R.id.exo_fullscreen)!!.visibility == View.VISIBLE
                    ) {
                        // The fullscreen button takes precedence over play when both contain the
                        // tap.
                        findChildView(R.id.exo_fullscreen)!!.performClick()
                    }else if (ev.isTouchInside(findChildView(R.id.exo_play)!!)) {
                        findChildView(R.id.exo_play)!!.performClick()
                    }

                    // 2. Buttons or overlay clickable items
                    dispatchClicksToViews(
                        event = ev, views = listOf(
                            findChildView(R.id.video_overlay_content)!!,
                            findChildView(R.id.guidelin_icon)!!,
                        )
                    )

                    // 3. Overlay background click triggers snap-to-end
                    if (ev.isTouchInside(findChildView(R.id.v_close)!!)) {
                        // The event is consumed only when a snap happened; otherwise it continues
                        // to super.
                        if (trySnapToEnd())
                            return true
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val touchDirectlyOnVideoOverlayView = ev.isTouchInsideTop(contentView)


        // Touches outside the content's width or above its top are intercepted while the layout
        // rests at 0 or 1.
        val isAnimating = motionLayout.progress > 0f && motionLayout.progress < 1f

        // Use the default handling while animating or when the touch is on the content; otherwise intercept.
        return (isAnimating || touchDirectlyOnVideoOverlayView)
                .let { shouldIntercept ->
                    if (shouldIntercept) super.onInterceptTouchEvent(ev) else true
                }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Intercepted touches are never consumed here, so they pass back up to the parent.
        return false // don't let this view consume the event directly
    }
}
