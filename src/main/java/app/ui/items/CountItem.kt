package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

/**
 * Row showing an episode count; count goes unchanged into episode_count_format, e.g. 5 fills the
 * placeholder with 5, with no plural handling here.
 */
class CountItem(private val count: Int) : BaseListItem<CountItem.CountViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.listitem_text2
    }

    override fun getType(): Int {
        return R.id.list_item_count
    }

    override fun bindViewHolder(holder: CountViewHolder, payloads: List<Any?>) {
        super.bindViewHolder(holder, payloads)
        val textView = holder.itemView.findViewOrNull<TextView>(R.id.count_text)
        textView?.run {
            text = context.getString(R.string.episode_count_format, count)
        }
    }

    override fun createViewHolder(v: View): CountViewHolder {
        return CountViewHolder(v)
    }

    class CountViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
