/*
 * Shows a check-style row with a primary and a secondary line of text, both marked with the same
 * on or off check icon chosen from the selected flag. Each line is hidden when its text is null or
 * empty, so the row can show one line, two, or none.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.setDrawableLeft
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone

class ToggleItem(
    private var selected: Boolean,
    val primaryText: String?,
    private val secondaryText: String?
): AbstractItem<ToggleItem.ToggleViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_toggle
    }

    override fun bindView(holder: ToggleViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val primary = holder.itemView.findViewOrNull<TextView>(R.id.primary_text)
        primary?.run {
            // For example, selected true with primaryText "Wi-Fi" and secondaryText null shows the
            // primary line with ic_check_on and makes the secondary line gone.
            setDrawableLeft(when {
                selected -> R.drawable.ic_check_on
                else -> R.drawable.ic_check_off
            })
            text = primaryText
            setVisibleOrGone(primaryText.isNullOrEmpty().not())
        }
        val secondary = holder.itemView.findViewOrNull<TextView>(R.id.secondary_text)
        secondary?.run {
            // The secondary line repeats the same icon choice, so both lines always agree with
            // selected.
            setDrawableLeft(when {
                selected -> R.drawable.ic_check_on
                else -> R.drawable.ic_check_off
            })
            text = secondaryText
            setVisibleOrGone(secondaryText.isNullOrEmpty().not())
        }
    }

    override val type: Int get() {
        return R.id.list_item_toggle
    }

    override fun getViewHolder(v: View): ToggleViewHolder {
        return ToggleViewHolder(v)
    }

    class ToggleViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
