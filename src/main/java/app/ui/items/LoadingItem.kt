package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

/**
 * Footer row shown while the next page of a list is loading: a progress spinner, no data.
 */
class LoadingItem : AbstractItem<RecyclerView.ViewHolder>() {

    class LoadingHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(v: View): LoadingHolder = LoadingHolder(v)

    override val layoutRes: Int get() = R.layout.live_item_loading

    override val type: Int get() = R.id.live_item_loading
}
