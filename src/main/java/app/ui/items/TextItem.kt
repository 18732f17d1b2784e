/*
 * Shows one plain string in a simple text row; the item holds only the string, which bind writes
 * into the item_text view.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

class TextItem(val text: String) : AbstractItem<TextItem.TextViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_text
    }

    /**
     * Runs for each bind, including when a holder is reused, so the text is always replaced; a
     * missing item_text view skips it.
     */
    override fun bindView(holder: TextViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val itemText = holder.itemView.findViewOrNull<TextView>(R.id.item_text)
        itemText?.text = text
    }

    override val type: Int get() {
        return R.id.list_item_text
    }

    override fun getViewHolder(v: View): TextViewHolder {
        return TextViewHolder(v)
    }

    class TextViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
