/*
 * Shows a fixed empty-state layout; with no bindView override there is no per-item data, so every
 * instance renders the same.
 */
package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.mikepenz.fastadapter.items.AbstractItem

class EmptyItem : AbstractItem<EmptyItem.EmptyViewHolder>() {
    override val layoutRes: Int get() = R.layout.vh_item_empty
    override val type: Int get() {
        return R.id.item_empty_item
    }

    override fun getViewHolder(v: View): EmptyViewHolder {
        return EmptyViewHolder(v)
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
