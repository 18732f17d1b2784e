package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

class HistoryItem(val history: String) : BaseListItem<HistoryItem.HistoryViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_history

    override fun getType(): Int = R.id.fastadapter_item_history

    /**
     * The stored string is shown as-is. A layout without R.id.text binds nothing.
     */
    override fun bindItem(holder: HistoryViewHolder, payloads: List<Any>) {
        super.bindItem(holder, payloads)

        holder.itemView.findViewOrNull<TextView>(R.id.text)?.also {
            it.text = history
        }
    }

    override fun createViewHolder(view: View): HistoryViewHolder = HistoryViewHolder(view)

    class HistoryViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view)
}
