/*
 * Draws one header string in a label row; the item keeps only the string and writes it into the
 * header text view each time FastAdapter binds a holder.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

class HeaderItem2(private val header: String) : AbstractItem<HeaderItem2.HeaderViewHolder>() {

    override val layoutRes: Int get() = R.layout.listitem_label2
    override val type: Int get() = R.id.list_item_header

    /**
     * The holder's itemView is searched for header_name; if that view is absent, nothing is set
     * and the row stays as inflated.
     */
    override fun bindView(binding: HeaderViewHolder, payloads: List<Any>) {
        super.bindView(binding, payloads)
        val headerName = binding.itemView.findViewOrNull<TextView>(R.id.header_name)
        headerName?.text = header
    }

    override fun getViewHolder(v: View): HeaderViewHolder {
        return HeaderViewHolder(v)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
