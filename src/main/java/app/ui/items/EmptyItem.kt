package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ui.list.BaseListItem

/**
 * Binds no data; the row is defined only by its layout and view type.
 */
class EmptyItem : BaseListItem<EmptyItem.EmptyViewHolder>() {
    override fun getLayout(): Int = R.layout.vh_item_empty
    override fun getType(): Int {
        return R.id.item_empty_item
    }

    override fun createViewHolder(v: View): EmptyViewHolder {
        return EmptyViewHolder(v)
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
