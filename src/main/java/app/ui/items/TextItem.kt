package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

/**
 * Plain text row; unlike most other label rows here, its text stays publicly readable after
 * construction.
 */
class TextItem(val text: String) : BaseListItem<TextItem.TextViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.listitem_text
    }

    override fun bindViewHolder(holder: TextViewHolder, payloads: List<Any?>) {
        super.bindViewHolder(holder, payloads)
        // Without an item_text view in the layout, binding leaves the row untouched.
        val itemText = holder.itemView.findViewOrNull<TextView>(R.id.item_text)
        itemText?.text = text
    }

    override fun getType(): Int {
        return R.id.list_item_text
    }

    override fun createViewHolder(v: View): TextViewHolder {
        return TextViewHolder(v)
    }

    class TextViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
