/*
 * A divider row that binds no data: it only inflates item_divider and reports adapter_divider as
 * its view type.
 */
package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class SpacerItem() : AbstractItem<RecyclerView.ViewHolder>() {

    class SpacerHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): SpacerHolder {
        return SpacerHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_divider

    override val type: Int get() = R.id.adapter_divider
}
