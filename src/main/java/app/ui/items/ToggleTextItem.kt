/*
 * Shows a checkable text row with an optional sub text. The checked flag picks the check-box icon
 * on the left, and the enabled flag greys the row out. The holder records the text colours the
 * layout gave the main text view, so a later bind can restore them after a disabled bind has
 * changed the colour.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.setDrawableLeft
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.R

class ToggleTextItem(
    val text: String?,
    private val subText: String? = null,
    var checked: Boolean = false,
    private var enabled: Boolean = true
) : AbstractItem<ToggleTextItem.ToggleTextHolder>() {

    override val layoutRes: Int get() = R.layout.list_item_toggle_text

    override val type: Int get() = R.id.list_type_toggle_text

    override fun bindView(holder: ToggleTextHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        with(holder) {
            itemView.isEnabled = enabled
            val textView = itemView.findViewOrNull<TextView?>(R.id.txt)
            textView?.apply {
                setText(this@ToggleTextItem.text)
                setDrawableLeft(
                    if (checked) R.drawable.to_chk_on else R.drawable.to_chk_off
                )
                // The disabled state sets a light colour; an enabled item gets back the colour the
                // layout gave the view.
                if (!enabled) {
                    setTextColor(ContextCompat.getColor(context, R.color.ts_light))
                } else {
                    holder.defaultTextColors?.let { setTextColor(it) }
                }
            }
            // A null or empty subText hides the sub text view; otherwise the view is shown with
            // that text.
            itemView.findViewOrNull<TextView?>(R.id.sub_txt)?.apply {
                setText(subText)
                setVisibleOrGone(!subText.isNullOrEmpty())
            }
        }
    }

    override fun getViewHolder(v: View): ToggleTextHolder {
        return ToggleTextHolder(v)
    }

    class ToggleTextHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * This is read once per holder, before any bind can change the colour. It is null when the
         * layout has no txt view.
         */
        val defaultTextColors = view.findViewOrNull<TextView?>(R.id.txt)?.textColors
    }

}
