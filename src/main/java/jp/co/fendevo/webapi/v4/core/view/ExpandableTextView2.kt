/*
 * Shows text in a view capped at three lines and ellipsized at the end, and switches to unlimited
 * lines on each tap. A listener registered at construction runs updateEllipsis on layout passes,
 * so the arrow under the text follows the lines actually laid out. The tap only changes maxLines
 * and leaves the arrow to the next pass. The gap between text and arrow is 16 dp when isTablet()
 * holds and 8 dp otherwise.
 */
package jp.co.fendevo.webapi.v4.core.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import jp.co.fendevo.webapi.v4.core.R
import jp.co.fendevo.webapi.v4.core.extension.addGlobalLayoutListenerWhileAttached
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.setDrawableBottom

class ExpandableTextView2 constructor(
    context: Context, attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    /**
     * True means the next tap removes the line limit; it starts true, so the first tap shows every
     * line.
     */
    private var expanded = true

    private var arrowRes = 0

    init {
        maxLines = LINES_SHOWN
        compoundDrawablePadding = (
            if (context.isTablet()) {
                EXTRA_PADDING_DP
            } else {
                BASE_PADDING_DP
            }
        ).dpToPx()
        ellipsize = TextUtils.TruncateAt.END
        addGlobalLayoutListenerWhileAttached { onGlobalLayout() }
        setOnClickListener { toggleExpanded(it) }
    }

    private fun onGlobalLayout() {
        updateEllipsis()
    }

    private fun toggleExpanded(view: View) {
        maxLines = if (expanded) {
            Int.MAX_VALUE
        } else {
            LINES_SHOWN
        }
        expanded = !expanded
    }

    private fun updateEllipsis() {
        val layout = layout ?: return

        val lines = layout.lineCount
        if (lines > 0) {
            // For text of five lines: collapsed, the layout has 3 lines with the last ellipsized,
            // which gives the down arrow. Expanded, it has 5 lines with none ellipsized, and 5 > 3
            // gives the up arrow. Text of three lines or fewer matches neither branch and keeps
            // its arrow.
            val ellipsisCount = layout.getEllipsisCount(lines - 1)
            if (ellipsisCount > 0)
                setArrow(
                    R.drawable.ic_arrow_down_only
                )
            else if (lines > LINES_SHOWN) {
                setArrow(
                    R.drawable.ic_arrow_up
                )
            }
        }
    }

    private fun setArrow(res: Int) {
        // A repeated res is skipped, so the same drawable is not set again on every layout pass.
        if (res == arrowRes) return
        arrowRes = res
        setDrawableBottom(res)
    }

    companion object {
        private const val LINES_SHOWN = 3
        private const val BASE_PADDING_DP = 8f
        private const val EXTRA_PADDING_DP = 16f
    }
}
