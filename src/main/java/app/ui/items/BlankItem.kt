/*
 * A FastAdapter row that binds no data: it only inflates item_space and reports adapter_space as
 * its view type, so nothing changes per item.
 */
package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class BlankItem() : AbstractItem<RecyclerView.ViewHolder>() {

    class BlankHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): BlankHolder {
        return BlankHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_space

    override val type: Int get() = R.id.adapter_space
}
