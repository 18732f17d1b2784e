package app.ui.items

import android.view.View
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.getSearchSort
import jp.co.fendevo.webapi.v4.core.extension.getSearchSortType

/**
 * One sort choice of the search sort screen. [value] is the stored sort ("desc", "asc" or "");
 * [dateSort] tells a date sort from the relevance ("score") sort. The row is checked when the
 * stored sort is this one.
 */
class SortItem(private val title: String, private val value: String, private val dateSort: Boolean) :
    AbstractItem<SortItem.SortHolder>() {

    class SortHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): SortHolder = SortHolder(view)

    override val layoutRes: Int get() = R.layout.item_search_sort

    override val type: Int get() = R.id.adapter_search_sort

    override fun bindView(holder: SortHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val sortType = getSearchSortType()
        val selected = if (dateSort) sortType == "date" && getSearchSort() == value else sortType != "date"
        holder.itemView.findViewOrNull<CheckedTextView>(R.id.search_sort_title)?.apply {
            text = title
            isChecked = selected
        }
    }
}
