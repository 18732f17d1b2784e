package jp.co.fendevo.webapi.v4.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL

/**
 * Wraps a scrollable child placed inside a [ViewPager2].
 * While the child can still scroll in the parent pager's orientation it keeps
 * the touch events; otherwise the parent pager is allowed to intercept them.
 */
class NestedScrollableViewPager2 constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var downX: Float = 0f
    private var downY: Float = 0f

    /**
     * Only the first child is consulted. With no child, nothing can scroll and touches are left
     * alone.
     */
    private val child: View?
        get() = if (childCount > 0) getChildAt(0) else null

    private fun handleTouch(e: MotionEvent) {
        // Without a ViewPager2 ancestor this wrapper does nothing.
        val pvp = parentViewPager ?: return
        val orientation = pvp.orientation
        // If the child cannot scroll either way along the pager axis, the parent's normal
        // interception is left untouched.
        if (!canScrollInOrientation(orientation, -1f) &&
            !canScrollInOrientation(orientation, 1f)
        ) {
            return
        }

        if (e.action == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
            // Disallow parent to intercept touch event so that
            // we are able to determine the scroll direction and
            // decide whether if we should let the parent intercept event.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            updateParentIntercept(e, orientation)
        }
    }

    private fun updateParentIntercept(e: MotionEvent, orientation: Int) {
        val x = e.x - downX
        val y = e.y - downY
        val isVpHorizontal = orientation == ORIENTATION_HORIZONTAL
        // Movement along the pager axis is halved. For a horizontal pager, dx=30 and dy=20 give
        // vx=15 and vy=20, so the gesture counts as vertical.
        val vx = Math.abs(x) * if (isVpHorizontal) .5f else 1f
        val vy = Math.abs(y) * if (isVpHorizontal) 1f else .5f
        // Below touch slop on both axes, the disallow set on ACTION_DOWN stays in force.
        if (vx > touchSlop || vy > touchSlop) {
            if (isVpHorizontal == (vy > vx)) {
                // Gesture runs across the parent pager's orientation, let the parent handle it
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                val scale = if (isVpHorizontal) x else y
                if (canScrollInOrientation(orientation, scale)) {
                    // The child can still scroll, keep the event
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
    }

    private fun canScrollInOrientation(@RecyclerView.Orientation orientation: Int, scale: Float) =
        when (orientation) {
            ORIENTATION_HORIZONTAL -> {
                // A positive finger delta asks whether the child can scroll toward its start (-1),
                // and a negative one toward its end (+1).
                val posDiff = -kotlin.math.sign(scale).toInt()
                child?.canScrollHorizontally(posDiff) ?: false
            }
            ORIENTATION_VERTICAL -> {
                val posDiff = -kotlin.math.sign(scale).toInt()
                child?.canScrollVertically(posDiff) ?: false
            }
            else -> throw IllegalArgumentException()
        }

    /**
     * Walks up the parents to the nearest ViewPager2, or yields null. It is recomputed on every
     * touch event.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var view: View? = parent as? View
            while (view != null && view !is ViewPager2) {
                view = view.parent as? View
            }
            return view as? ViewPager2
        }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleTouch(e)
        // This never intercepts by itself. It only adjusts the parent's disallow flag.
        return super.onInterceptTouchEvent(e)
    }
}
