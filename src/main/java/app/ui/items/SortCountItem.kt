/*
 * A header row that shows a count text and a sort label, both as pre-formatted strings. The sort
 * label's visibility follows displaySort, while the count is always set. It uses a plain
 * RecyclerView.ViewHolder and has no click handling.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone

class SortCountItem(private val sort: String, private val displaySort: Boolean, private val count: String) : AbstractItem<SortCountItem.SortHolder>() {
    override val layoutRes: Int get() {
        return R.layout.fragment_list_item_sort_count
    }

    override val type: Int get() {
        return R.id.fragment_list_data_sort_count
    }

    override fun getViewHolder(v: View): SortHolder {
        return SortHolder(v)
    }

    override fun bindView(holder: SortHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val view = holder.itemView
        view.findTypedView<TextView>(R.id.count_text)?.text = count
        view.findTypedView<TextView>(R.id.sort_text)?.let {
            it.text = sort
            // Visibility is set on every bind, so a recycled row takes this item's displaySort
            // value rather than the previous one.
            it.setVisibleOrGone(displaySort)
        }
    }

    class SortHolder(view: View) : RecyclerView.ViewHolder(view)
}
