package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem

/**
 * This item is layout-only and has no binding beyond what BaseListItem does.
 */
class PlaceholderItem : BaseListItem<PlaceholderItem.PlaceholderViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_placeholder

    override fun getType(): Int = R.id.fastadapter_item_placeholder

    override fun createViewHolder(view: View): PlaceholderViewHolder = PlaceholderViewHolder(view)

    class PlaceholderViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view)
}
