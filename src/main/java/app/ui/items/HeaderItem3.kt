/*
 * Renders a list header row whose only content is the given string, shown in the tvTitle view of
 * the item_header3 layout.
 */
package app.ui.items

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem

import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.R

class HeaderItem3(private val header: String) : AbstractItem<HeaderItem3.ViewHolder>() {
    override val layoutRes: Int
        get() = R.layout.item_header3

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // If the layout has no tvTitle view, binding does nothing.
        holder.itemView.findViewOrNull<TextView>(R.id.tvTitle)?.apply { text = header }
    }

    /**
     * A distinct view type id keeps FastAdapter from reusing these holders for other kinds of row.
     */
    override val type: Int
        get() = R.id.list_item_header3

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
