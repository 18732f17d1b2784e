/*
 * Shows a fixed label string as a title-styled text row, a FastAdapter item whose bind writes the
 * string into its label text view.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

class LabelItem(private val text: String) : AbstractItem<LabelItem.LabelViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_text_title
    }

    override val type: Int get() {
        return R.id.list_item_label
    }

    /**
     * The text is set on every bind, so a recycled holder always shows this item's label; a
     * missing label_text view leaves the row unchanged.
     */
    override fun bindView(holder: LabelViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val textView = holder.itemView.findViewOrNull<TextView>(R.id.label_text)
        textView?.text = text
    }

    override fun getViewHolder(v: View): LabelViewHolder {
        return LabelViewHolder(v)
    }

    class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
