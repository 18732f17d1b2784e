/*
 * Lists articles in a RecyclerView inside HomeFragment, sharing that parent's TopListViewModel and
 * loading further pages as the user scrolls. loadPage asks the view model for a page and shows a
 * placeholder row, and the articleListData observer calls renderData to rebuild the list. The
 * loading flag, set by loadPage and cleared by renderData, stops the scroll listener from
 * requesting more until data arrives. Tapping an article hands it to the parent's openArticle.
 */
package jp.co.fendevo.webapi.v4.features.top

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.ui.items.ArticleItem
import app.ui.items.PlaceholderItem
import app.ui.items.SpacerItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.model.ArticleListEntity
import app.ui.BaseFragment

class ArticleFragment : BaseFragment() {
    override fun getLayoutResId() = R.layout.fragment_article

    /**
     * Reloads from page 1 before calling the base implementation.
     */
    override fun onRefresh() {
        loadPage()
        super.onRefresh()
    }

    /**
     * Resolved on first use in onViewCreated, when parentFragment is set; the fragment must sit
     * inside a HomeFragment or the cast throws.
     */
    private val viewModelLazy = lazy { createViewModel() }
    private val viewModel: TopListViewModel by viewModelLazy
    private fun createViewModel() = (parentFragment as HomeFragment).viewModel

    private val itemAdapter = ItemAdapter<IItem<*>>()
    /**
     * Placed after itemAdapter in the combined adapter, so its placeholder row shows below the
     * articles.
     */
    private val loadingAdapter = ItemAdapter.items<PlaceholderItem>()
    /**
     * True from loadPage until renderData runs; the scroll listener checks it so that one request
     * is not started twice.
     */
    private var loading = false
    private var page = 1

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectArticle(this)
    }

    override fun onResume() {
        super.onResume()

        logEvent("view_home_txplus_list")
        sendNamedEvent("top_menu_txplus", "記事メニュー")
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing before the check below means pages loaded later also reach renderData.
        observeData(viewModel.articleListData, ::renderData)

        setupAdapter()

        // Data already held by the shared view model is shown at once; page 1 is loaded only when
        // nothing is there yet.
        viewModel.articleListData.value.let {
            if (it != null) {
                renderData(it)
            } else {
                loadPage()
            }
        }
    }

    private fun setupAdapter() {
        setupScrollListener()

        findFragmentView<RecyclerView>(R.id.list)?.let {
            val fastAdapter = FastAdapter.with<IItem<*>>(listOf(itemAdapter, loadingAdapter))
            fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): android.view.View? {
                    return viewHolder.itemView
                }

                override fun onClick(v: android.view.View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                    // Only ArticleItem rows react; taps on spacer and placeholder rows are
                    // ignored.
                    when (item) {
                        is ArticleItem -> (parentFragment as? HomeFragment)?.openArticle(item.article)
                    }
                }
            })
            it.adapter = fastAdapter
        }
    }

    private fun setupScrollListener() {
        findFragmentView<RecyclerView>(R.id.list)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = findFragmentView<RecyclerView>(R.id.list)?.layoutManager as LinearLayoutManager?

                val visibleItemCount = layoutManager?.childCount
                val totalItemCount = layoutManager?.itemCount
                val pastVisibleItems = layoutManager?.findFirstVisibleItemPosition()

                // Tests for the end of the list: with 4 rows visible from position 6 of 10 rows
                // (placeholder and spacer included), 4 + 6 >= 10 starts loading page + 1.
                if (!loading && visibleItemCount!! + pastVisibleItems!! >= totalItemCount!!) {
                    viewModel.forceLoad = true
                    loadPage(page + 1)
                }
            }
        })
    }

    private fun renderData(entity: ArrayList<ArticleListEntity.Article>) {
        loadingAdapter.clear()

        // set replaces every row with the given articles, so each call shows exactly the view
        // model's current list.
        itemAdapter.set(entity.map { ArticleItem(it) })

        if (itemAdapter.adapterItems.isNotEmpty()) {
            // A spacer row goes after the last article of a non-empty list; an empty result gets
            // none.
            itemAdapter.add(SpacerItem())
        }

        loading = false
        hideProgress()
    }

    private fun loadPage(page: Int = 1) {
        loading = true
        this.page = page
        // Only the first page shows the progress indicator; later pages show just the placeholder
        // row.
        if (page == 1) {
            showProgress()
        }
        findFragmentChildView<android.view.View>(R.id.articleMore)?.hide()
        findFragmentView<RecyclerView>(R.id.list)?.setVisibleOrGone()

        viewModel.refreshArticles(page)

        // Clearing first keeps at most one placeholder, even if loadPage runs again before data
        // arrives.
        loadingAdapter.clear()
        loadingAdapter.add(PlaceholderItem())
    }
}
