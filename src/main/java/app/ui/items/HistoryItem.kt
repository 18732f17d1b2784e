/*
 * Shows one history string in a list row: the adapter inflates item_history and wraps it in a bare
 * view holder, and bindView writes the string into the row's text view.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.R

class HistoryItem(val history: String) : AbstractItem<HistoryItem.HistoryViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_history

    override val type: Int get() = R.id.fastadapter_item_history

    override fun bindView(holder: HistoryViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // The view is looked up on every bind, and if the layout has no such view the row is left
        // without the string.
        holder.itemView.findViewOrNull<TextView>(R.id.text)?.also {
            it.text = history
        }
    }

    override fun getViewHolder(view: View): HistoryViewHolder = HistoryViewHolder(view)

    class HistoryViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view)
}
