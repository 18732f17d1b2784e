/*
 * Shows a list header with an optional title, a sort button and an optional result count, using a
 * normal or large layout chosen by the large flag. The public fields are read on every bind, so
 * changing them and rebinding updates the row. The click lambda is attached to the sort button
 * through setOnSafeClickShort.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClickShort
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.R

class SortHeaderItem(
    var header: String = "",
    var labelRes: Int = R.string.order_by_weight,
    var count: Int = -1,
    var sortVisible: Boolean = true,
    private val large: Boolean = false,
    var sortClickListener: (View) -> Unit = {}
) : AbstractItem<SortHeaderItem.SortHeaderHolder>() {

    override val layoutRes: Int get() {
        return if (large) R.layout.list_item_sort_header_large else R.layout.list_item_sort_header
    }

    override val type: Int get() = if (large) R.id.list_type_sort_header_large else R.id.list_type_sort_header

    override fun bindView(holder: SortHeaderHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // An empty header hides the header view and any other text shows it; the text is set in
        // both cases.
        if (header.isNullOrEmpty())
            holder.itemView.findViewOrNull<TextView?>(R.id.header)?.hide()
        else
            holder.itemView.findViewOrNull<TextView?>(R.id.header)?.show()

        holder.itemView.findViewOrNull<TextView?>(R.id.header)?.text = header
        holder.itemView.findViewOrNull<TextView?>(R.id.btn_sort)?.setText(labelRes)
        holder.itemView.findViewOrNull<TextView?>(R.id.btn_sort)?.setOnSafeClickShort(sortClickListener)
        holder.itemView.findViewOrNull<TextView?>(R.id.btn_sort)?.setVisibleOrGone(sortVisible)
        // The divider is toggled together with the sort button only when large is set.
        if (large) {
            holder.itemView.findChildView(R.id.layout_divider)?.setVisibleOrGone(sortVisible)
        }
        // A count below 0, such as the default -1, hides the count view, while 0 and above show
        // it. The string is formatted with the count in both cases.
        holder.itemView.findViewOrNull<TextView?>(R.id.txt_count)?.apply {
            setVisibleOrGone(count >= 0)
            text = context.getString(R.string.output_count, count)
        }
    }

    override fun getViewHolder(v: View): SortHeaderHolder {
        return SortHeaderHolder(v)
    }

    class SortHeaderHolder(view: View): RecyclerView.ViewHolder(view)

}
