/*
 * Provides a list row that only inflates the item_spacer2 layout and binds no data, so its whole
 * look comes from that layout.
 */
package app.ui.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class SpacerItem2 : AbstractItem<SpacerItem2.ViewHolder>() {
    override val layoutRes: Int
        get() = R.layout.item_spacer2

    override val type: Int
        get() = R.id.list_item_spacer2

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
