/*
 * A FastAdapter row with no binding logic: it inflates the spacer layout and occupies whatever
 * space that layout defines.
 */
package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.items.AbstractItem

class SpacerItem3 : AbstractItem<SpacerItem3.SpacerHolder>() {

    override val type: Int
        get() = R.id.item_spacer

    override val layoutRes: Int get() {
        return R.layout.item_spacer
    }

    override fun getViewHolder(v: View): SpacerHolder {
        return SpacerHolder(v)
    }

    class SpacerHolder(view: View) : RecyclerView.ViewHolder(view)
}
