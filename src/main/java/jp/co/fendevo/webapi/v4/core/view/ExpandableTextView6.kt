package jp.co.fendevo.webapi.v4.core.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import jp.co.fendevo.webapi.v4.core.R
import jp.co.fendevo.webapi.v4.core.extension.addGlobalLayoutListenerWhileAttached
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.runDelayed
import jp.co.fendevo.webapi.v4.core.extension.setDrawableBottom

class ExpandableTextView6 constructor(
    context: Context, attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    /**
     * While true, the next click lifts the line limit, even though the view starts collapsed.
     */
    private var expanded = true

    private var arrowRes = 0

    var motionLayout: MotionLayout? = null
        set(value) {
            field = value
            { updateLater() }.runDelayed()
        }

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

    private fun updateLater() {
        updateEllipsis()
    }

    private fun updateEllipsis() {
        val layout = layout ?: return

        val lines = layout.lineCount
        if (lines > 0) {
            val ellipsisCount = layout.getEllipsisCount(lines - 1)
            // Down arrow when the single visible line is cut off. Up arrow once more than one line
            // is shown in full. Text that fits leaves the drawable unchanged.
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
        if (res == arrowRes) return
        arrowRes = res
        setDrawableBottom(res)
    }

    companion object {
        private const val LINES_SHOWN = 1
        private const val PADDING_DP = 8f
    }
}
