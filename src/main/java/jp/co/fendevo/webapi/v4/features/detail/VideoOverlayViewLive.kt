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
 * This is the live variant: the same tap routing as VideoOverlayView, over the
 * view_video_overlay_live layout.
 */
class VideoOverlayViewLive @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated without attaching and added in init as the only child.
     */
    private val motionLayout: MotionLayout = LayoutInflater.from(context)
        .inflate(R.layout.view_video_overlay_live, this, false) as MotionLayout
    private val contentView = motionLayout.findViewById<View>(R.id.content)

    private var touchDownX: Float? = null
    private var touchDownY: Float? = null

    init {
        addView(motionLayout)
    }

    /**
     * Only progress above 0.95 calls transitionToEnd() and consumes the tap. Anything lower returns false, so
     * default dispatch continues.
     */
    private fun VideoOverlayViewLive.trySnapToEnd(): Boolean {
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
     * The test is strict, so a touch on an edge counts as outside. The view's bounds are read in
     * this overlay's coordinates, which the event's position uses.
     */
    private fun MotionEvent.isTouchInside(view: View): Boolean {
        val bounds = Rect(0, 0, view.width, view.height).also { offsetDescendantRectToMyCoords(view, it) }
        return x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom
    }

    /**
     * Only the top edge limits height, so touches anywhere below it within the width match.
     */
    private fun MotionEvent.isTouchInsideTop(view: View): Boolean {
        return x > view.left && x < view.right && y > view.top
    }


    private fun VideoOverlayViewLive.dispatchClicksToViews(event: MotionEvent, views: List<View>): Boolean {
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
        // Each findChildView result is asserted with !!, and a missing id throws during dispatch.
        // The full player handles the event first; consuming it skips all tap routing.
        val inside = findChildView(this@VideoOverlayViewLive,R.id.exo_player_view_full)!!.let { ev.isTouchInside(it) }

        // 1. Check whether overlay should consume the event
        val overlayHandled = inside && findChildView(this@VideoOverlayViewLive,R.id.exo_player_view_full)!!.dispatchTouchEvent(ev)

        if (overlayHandled) return true

        // 2. Handle tap (ACTION_DOWN & ACTION_UP)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // This down position is what the tap test on ACTION_UP measures against.
                touchDownX = ev.x
                touchDownY = ev.y
            }

            MotionEvent.ACTION_UP -> {
                if (touchDownX != null && touchDownY != null &&
                    isTapGesture(touchDownX!!, ev.x, touchDownY!!, ev.y)
                ) {

                    // 1. ExoPlayer controller buttons (highest priority)
                    if (ev.isTouchInside(findChildView(this@VideoOverlayViewLive,R.id.exo_fullscreen)!!) &&
                        findChildView(this@VideoOverlayViewLive, R.id.exo_fullscreen)!!.visibility == View.VISIBLE
                    ) {
                        // Fullscreen wins over play when the tap falls in both.
                        findChildView(this@VideoOverlayViewLive, R.id.exo_fullscreen)!!.performClick()
                    }else if (ev.isTouchInside(findChildView(this@VideoOverlayViewLive,R.id.exo_play)!!)) {
                        findChildView(this@VideoOverlayViewLive,R.id.exo_play)!!.performClick()
                    }

                    // 2. Buttons or overlay clickable items
                    dispatchClicksToViews(
                        event = ev,
                        views = listOf(
                            findChildView(this@VideoOverlayViewLive, R.id.video_overlay_content)!!,
                            findChildView(this@VideoOverlayViewLive, R.id.guidelin_icon)!!,
                        )
                    )

                    // 3. Overlay background click triggers snap-to-end
                    if (ev.isTouchInside(findChildView(this@VideoOverlayViewLive, R.id.v_close)!!)) {
                        // The event is consumed only if a snap occurred; otherwise it falls
                        // through to super.
                        if (trySnapToEnd())
                            return true
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val touchDirectlyOnVideoOverlayViewLive = ev.isTouchInsideTop(contentView)


        // Resting at 0 or 1 lets touches outside the content's width or above its top be
        // intercepted.
        val isAnimating = motionLayout.progress > 0f && motionLayout.progress < 1f

        // Use the default handling while animating or when the touch is on the content; otherwise intercept.
        return (isAnimating || touchDirectlyOnVideoOverlayViewLive)
            .let { shouldIntercept ->
                if (shouldIntercept) super.onInterceptTouchEvent(ev) else true
            }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Nothing is consumed here; intercepted touches return to the parent.
        return false // don't let this view consume the event directly
    }
}
