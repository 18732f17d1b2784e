/*
 * A FrameLayout base that measures itself at exactly 16:9 from the given width when its height is
 * wrap-content; any other height is measured as the parent passes it in.
 */
package app.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class AspectRatioFrameLayout(context: Context, attrs: AttributeSet?,
                                      defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A wrap-content height follows the width at a 16:9 ratio.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // For example, a width spec of 1080 px gives an exact height of 1080 * 9 / 16 = 607
            // px, because integer division truncates.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, View.MeasureSpec.EXACTLY))
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
