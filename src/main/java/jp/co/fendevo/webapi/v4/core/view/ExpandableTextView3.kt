/*
 * Shows text capped at two lines and switches to unlimited lines on each tap, with an arrow under
 * the text that matches the state. No layout listener is used, so the arrow is set by a delayed
 * first check and again right after every toggle. Whenever an arrow is shown, the MotionLayout
 * assigned from outside, if any, has its progress updated.
 */
package jp.co.fendevo.webapi.v4.core.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import jp.co.fendevo.webapi.v4.core.R
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.runDelayed
import jp.co.fendevo.webapi.v4.core.extension.setDrawableBottom
import jp.co.fendevo.webapi.v4.core.extension.updateProgress

class ExpandableTextView3 constructor(
    context: Context, attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    private var expanded = true

    var motionLayout: MotionLayout? = null

    init {
        maxLines = LINES_SHOWN
        compoundDrawablePadding = PADDING_DP.dpToPx()
        ellipsize = TextUtils.TruncateAt.END
        { updateEllipsis(true) }.runDelayed()
        setOnClickListener { toggleExpanded(it) }
    }

    private fun toggleExpanded(view: View) {
        maxLines = if (expanded) {
            Int.MAX_VALUE
        } else {
            LINES_SHOWN
        }
        expanded = !expanded
        updateEllipsis()
    }

    /**
     * firstTime is true only for the delayed call from init. After a toggle, setMaxLines has only
     * requested a new layout, so the layout still holds the lines from before the tap and the
     * arrows are swapped. With five lines, collapsed to 2 and ellipsized, a tap gives the up
     * arrow. The next tap sees 5 unellipsized lines and gives the down arrow.
     */
    private fun updateEllipsis(firstTime: Boolean = false) {
        val layout = layout ?: return

        val lines = layout.lineCount
        if (lines > 0) {
            val drawableResId: Int = this.run {
                val ellipsisCount = layout.getEllipsisCount(lines - 1)
                if (ellipsisCount > 0)
                    if (firstTime) {
                        R.drawable.ic_arrow_down_only
                    } else {
                        R.drawable.ic_arrow_up
                    }
                else if (lines <= LINES_SHOWN)
                    // Text that fits in two lines without truncation gets 0, meaning no arrow, and
                    // the MotionLayout is left alone.
                    0
                else
                    if (firstTime) {
                        R.drawable.ic_arrow_up
                    } else {
                        R.drawable.ic_arrow_down_only
                    }
            }
            setDrawableBottom(drawableResId)
            if (drawableResId != 0) {
                motionLayout?.updateProgress()
            }
        }
    }

    companion object {
        private const val LINES_SHOWN = 2
        private const val PADDING_DP = 8f
    }
}
