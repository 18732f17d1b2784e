/*
 * Binds a text row with an optional leading icon and an optional trailing help icon, and colours
 * the title by the helpItem flag. All state comes from constructor values, and each bind rewrites
 * every view, so a recycled holder shows only the current item.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone

/**
 * A null title or description clears the text. Icons are drawable resource ids, and a null id hides
 * that icon.
 */
class LabeledIconItem(
    val title: String?,
    val description: String?,
    val icon: Int? = null,
    val helpIcon: Int? = null,
    val helpItem: Boolean = true,
) : AbstractItem<LabeledIconItem.LabeledIconViewHolder>() {
    override val layoutRes: Int get() = R.layout.vh_item_labeled_row

    override val type: Int get() = R.id.item_type_labeled_icon

    override fun getViewHolder(v: View) = LabeledIconViewHolder(v)

    override fun bindView(holder: LabeledIconViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.apply {
            findView<TextView>(R.id.txtTitle)?.text = title
            findView<TextView>(R.id.txtSubtitle)?.text = description
            // helpItem picks the title colour resource: true, the default, uses black_20, and
            // false uses black_70.
            findView<TextView>(R.id.txtTitle)?.apply {
                setTextColor(
                    ContextCompat.getColor(context, if (helpItem) R.color.black_20 else R.color.black_70)
                )
            }
            findView<ImageView>(R.id.imgStartIcon)?.let {
                // Image and visibility are both set on every bind, so an item with icon = null
                // bound after one with an icon does not show the old icon.
                it.setImageResource(icon ?: 0)
                it.setVisibleOrGone(icon != null)
            }
            findView<ImageView>(R.id.imgEndIcon)?.let {
                it.setImageResource(helpIcon ?: 0)
                it.setVisibleOrGone(helpIcon != null)
            }
        }
    }

    class LabeledIconViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
