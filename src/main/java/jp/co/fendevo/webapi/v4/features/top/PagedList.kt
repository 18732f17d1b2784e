package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView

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

/**
 * A page of the Home tab listing what the view model loads page by page: the next page is asked for when the list is
 * scrolled to its end while [hasMore], and a tap on a row goes to [onItemClick].
 */
abstract class HomeListPageFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_home_list

    protected val viewModel: TopListViewModel by lazy { (parentFragment as HomeFragment).viewModel }

    protected val itemAdapter = ItemAdapter<IItem<*>>()
    private var page = 1

    protected abstract val hasMore: Boolean

    protected abstract fun onItemClick(item: IItem<*>)

    /** Asks the view model for [page] of the list. */
    protected abstract fun request(page: Int)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<RecyclerView>(R.id.list)?.setUpPagedList(itemAdapter, ::onItemClick) {
            if (hasMore) {
                viewModel.forceLoad = true
                load(page + 1)
            }
        }
    }

    override fun onRefresh() {
        viewModel.forceLoad = true
        load(1)
        super.onRefresh()
    }

    protected fun load(page: Int) {
        this.page = page
        if (page == 1) showProgress()
        request(page)
        viewModel.forceLoad = false
    }
}
