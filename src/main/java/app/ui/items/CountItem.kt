/*
 * Shows a single line of text built from an episode count, as a FastAdapter list row that inflates
 * its layout, wraps it in a plain holder and fills the count text on bind.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

class CountItem(private val count: Int) : AbstractItem<CountItem.CountViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_text2
    }

    /**
     * FastAdapter uses this id as the view type, so rows reporting the same id share recycled
     * holders.
     */
    override val type: Int get() {
        return R.id.list_item_count
    }

    override fun bindView(holder: CountViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val textView = holder.itemView.findViewOrNull<TextView>(R.id.count_text)
        textView?.run {
            text = context.getString(R.string.episode_count_format, count)
        }
    }

    override fun getViewHolder(v: View): CountViewHolder {
        return CountViewHolder(v)
    }

    class CountViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
