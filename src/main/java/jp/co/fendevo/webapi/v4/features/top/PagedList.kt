package jp.co.fendevo.webapi.v4.features.top

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

/**
 * Sets up a paged list: a vertical list of [items] whose rows hand a tap to [onClick], and that calls [onEnd] when it
 * is scrolled down to its end.
 */
fun RecyclerView.setUpPagedList(items: ItemAdapter<IItem<*>>, onClick: (IItem<*>) -> Unit, onEnd: () -> Unit) {
    layoutManager = LinearLayoutManager(context)
    adapter = FastAdapter.with(items).apply {
        addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? = viewHolder.itemView

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) = onClick(item)
        })
    }
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) onEnd()
        }
    })
}
