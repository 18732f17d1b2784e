/*
 * Blank list row: it inflates item_placeholder and binds nothing, because bindView is inherited
 * unchanged and the view holder keeps no references.
 */
package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class PlaceholderItem : AbstractItem<PlaceholderItem.PlaceholderViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_placeholder

    override val type: Int get() = R.id.fastadapter_item_placeholder

    override fun getViewHolder(view: View): PlaceholderViewHolder = PlaceholderViewHolder(view)

    class PlaceholderViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view)
}
