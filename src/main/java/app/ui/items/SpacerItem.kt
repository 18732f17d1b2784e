package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem

/**
 * Row that binds no data. Only the divider layout is inflated.
 */
class SpacerItem() : BaseListItem() {

    class SpacerHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun createHolder(view: View): SpacerHolder {
        return SpacerHolder(view)
    }

    override fun getLayout(): Int = R.layout.item_divider

    override fun getType(): Int = R.id.adapter_divider
}
