/*
 * Inflates the double-tap text layout into itself and shows a seconds count in one of two text
 * views: the first when isForward, the second otherwise. Setting seconds writes both views and
 * reapplies visibility, so set isForward first; hideViews hides both.
 */
package jp.co.fendevo.webapi.v4.features.detail.doubletap

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.setInvisible
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf

class SecondsView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context,
    attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_double_tap_text, this, true)
    }

    var icon: Int = 0

    var cycleDuration: Long = 700
    /* true for forward, false for backward */
    var isForward: Boolean = true

    var seconds: Int = 0
        set(value) {
            findViewOrNull<TextView>(R.id.textview_focus_second)?.text = value.toString()
            findViewOrNull<TextView>(R.id.textview_focus_second2)?.text = value.toString()

            updateVisibility()

            field = value
        }

    fun updateVisibility() {
        findViewOrNull<TextView>(R.id.textview_focus_second)?.setInvisibleIf(!isForward)
        findViewOrNull<TextView>(R.id.textview_focus_second2)?.setInvisibleIf(isForward)
    }

    fun hideViews() {
        findViewOrNull<TextView>(R.id.textview_focus_second)?.setInvisible()
        findViewOrNull<TextView>(R.id.textview_focus_second2)?.setInvisible()
    }

    /**
     * Non-null lookup of the forward view only.
     */
    val textView: TextView
        get() = findViewById(R.id.textview_focus_second)
}
