/*
 * Shows text capped at three lines and switches to unlimited lines on each tap. A listener
 * registered at construction recomputes the arrow under the text on layout passes, including the
 * pass that follows a tap changing maxLines. Because updateEllipsis is public, callers can also
 * run the check themselves.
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
import jp.co.fendevo.webapi.v4.core.extension.setDrawableBottom

class ExpandableTextView4 constructor(
    context: Context, attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    /**
     * True means the next tap lifts the line limit; it starts true, so the first tap expands the
     * text.
     */
    private var expanded = true

    /** The arrow last set below the text (0: none). */
    private var shownArrow = 0

    init {
        maxLines = LINES_SHOWN
        compoundDrawablePadding = PADDING_DP.dpToPx()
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

    fun updateEllipsis() {
        val layout = layout ?: return

        val lines = layout.lineCount
        if (lines > 0) {
            val arrow = this.run {
                val ellipsisCount = layout.getEllipsisCount(lines - 1)
                // A cut-off last line gives the down arrow, text that fits in three lines gives 0
                // for no arrow, and more than three laid-out lines give the up arrow. For example,
                // five lines show the down arrow when collapsed and the up arrow when expanded.
                if (ellipsisCount > 0)
                    R.drawable.ic_arrow_down_only
                else if (lines <= LINES_SHOWN)
                    0
                else
                    R.drawable.ic_arrow_up
            }
            // Setting a drawable asks for another layout, so only a changed arrow is set: the same one set
            // again from every layout pass would lay the view out without end.
            if (arrow != shownArrow) {
                shownArrow = arrow
                setDrawableBottom(arrow)
            }
        }
    }

    companion object {
        private const val LINES_SHOWN = 3
        private const val PADDING_DP = 8f
    }
}
