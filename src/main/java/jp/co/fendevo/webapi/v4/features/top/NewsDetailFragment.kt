/*
 * Shows a paged list of news episodes for one category, whose name and id arrive in the fragment
 * arguments. reload and toggleSortOrder restart at page 1 with the sort header as row 0. loadPage
 * then appends a placeholder row and asks TopListViewModel for 20 items. renderEpisode and
 * handleFailure, both observed in onCreate, later replace that placeholder with results or a
 * closing spacer. The scroll listener requests further pages, and the shared loading and
 * endReached flags keep one request in flight and stop paging after an empty page or a failure
 * that follows shown results.
 */
package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import androidx.media3.exoplayer.offline.Download
import app.ui.items.EpisodeItem2
import app.ui.items.PlaceholderItem
import app.ui.items.SortHeaderItem
import app.ui.items.SpacerItem3
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.viewOrNull
import jp.co.fendevo.webapi.v4.core.model.NewsDetailEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.params.NewsDetailParam
import app.ui.ScreenTrackingFragment

class NewsDetailFragment : ScreenTrackingFragment() {

    companion object {
    }

    private lateinit var viewModel: TopListViewModel
    /**
     * Recomputed on every successful render from whether the page came back empty, and set by
     * handleFailure once results are showing; while true the scroll listener loads nothing.
     */
    private var endReached = false
    /**
     * Set by loadPage and cleared by renderEpisode or by the failure path that has episodes on
     * screen; it keeps scrolling from firing a second request.
     */
    private var loading = false
    private var categoryId = ""
    /**
     * Page number sent to the view model, starting at 1; reload and toggleSortOrder reset it and
     * the scroll listener raises it by one.
     */
    private var page: Int = 1
    /**
     * "desc" pairs with the sort_oldest label below, because the label names the order that a tap
     * switches to.
     */
    private var sortOrder: String = "desc"
    private val itemAdapter = ItemAdapter<IItem<*>>()
    /**
     * Kept across clears and re-added as row 0; toggleSortOrder reads its labelRes to pick the
     * next order.
     */
    private val sortItem = SortHeaderItem("", R.string.sort_oldest)

    /**
     * Branches on whether any episode row is shown. With none, the error goes to a dialog and the
     * list is swapped for the no-data text. With some, paging stops: the trailing placeholder that
     * loadPage appended is removed and a spacer closes the list, so earlier results stay visible.
     */
    private fun handleFailure(it: Failure) {
        if(itemAdapter.adapterItems.none { it is EpisodeItem2 }) {
            it.showErrorDialog(this)
            findView<RecyclerView>(R.id.rvEpisodes)?.hide()
            viewOrNull(R.id.noDataText)?.setInvisibleIf(false)
            hideProgress()
        }else {
            loading = false
            endReached = true
            hideProgress()
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
            if (!itemAdapter.adapterItems.isNullOrEmpty()) {
                // Add empty view for last row
                itemAdapter.add(SpacerItem3())
            }
        }
    }

    private fun addScrollListener() {

        findView<RecyclerView>(R.id.rvEpisodes)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                //lay view position
                val layoutManager =
                    findView<RecyclerView>(R.id.rvEpisodes)?.layoutManager as LinearLayoutManager?
                val visibleItemCount = layoutManager?.childCount
                val totalItemCount = layoutManager?.itemCount
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

                if (!loading && !endReached) {
                    // Loads once the last row is in view. For example, 5 children starting at
                    // position 15 with 20 items gives 20 >= 20. The placeholder and sort header
                    // count toward itemCount.
                    if ((visibleItemCount!! + firstVisibleItemPosition!!) >= totalItemCount!!) {
                        //Load next page
                        page+=1
                        // loadPage sets loading at once, so scroll events that arrive before the
                        // response can't request the same page again.
                        loadPage()
                    }
                }
            }

        })
    }

    private fun setupAdapter() {

        // FastAdapter attaches the hook's click listener to the views returned by onBind and
        // onBindMany. onClick acts only on the thumbnail and download-status ids of EpisodeItem2
        // rows, and taps on other views fall through the when.
        findView<RecyclerView>(R.id.rvEpisodes)?.adapter = FastAdapter.with(itemAdapter).apply {
            addEventHook(object : ClickEventHook<IItem<*>>() {

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    if (viewHolder is EpisodeItem2.EpisodeHolder) {
                        return listOf(
                            viewHolder.itemView.findViewById<View>(R.id.iv_thumb_gridItem),
                            viewHolder.itemView.findViewById<View>(R.id.tv_dl_status)
                        )
                    }

                    return super.onBindMany(viewHolder)
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<IItem<*>>,
                    item: IItem<*>
                ) {
                    if (item is EpisodeItem2) {
                        when (v.id) {
                            R.id.iv_thumb_gridItem -> {
                                navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                            }
                            R.id.tv_dl_status -> {
                                getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                            }
                        }

                    }
                }
            })
        }

        // Re-sorting is triggered by the sort header's own tap callback, not by the event hook
        // above.
        sortItem.sortClickListener = {
            toggleSortOrder()
        }

    }


    /**
     * Expects the placeholder from loadPage as the last row and removes it before appending this
     * page's EpisodeItem2 rows. An empty or missing newsItems marks the end and adds a spacer. On
     * page 1 that spacer is still added, because the sort header keeps the adapter non-empty.
     */
    private fun renderEpisode(entity: NewsDetailEntity) {

        if( page == 1){
            findView<RecyclerView>(R.id.rvEpisodes)?.adapter?.notifyDataSetChanged()
            // A failed first load hid the list, so a later page 1 shows it again.
            findView<RecyclerView>(R.id.rvEpisodes)?.show()
            viewOrNull(R.id.noDataText)?.setInvisibleIf(true)
        }

        if(itemAdapter.adapterItemCount > 0){
            // Remove progress view
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
        }

        endReached = entity.dataNewsDetail?.newsItems.isNullOrEmpty()

        entity.dataNewsDetail?.newsItems?.map {
            EpisodeItem2(
                episode = it
            )
        }?.let {

            itemAdapter.add(it)
        }

        if (entity.dataNewsDetail?.newsItems.isNullOrEmpty()) {
            if (!itemAdapter.adapterItems.isNullOrEmpty()) {
                // Add empty view for last row
                itemAdapter.add(SpacerItem3())
            }
        }

        loading = false

        hideProgress()
    }

    private fun loadPage() {
        // Set before the request so the scroll listener can't start another load while this one is
        // pending.
        loading = true

        // Stays last until renderEpisode or handleFailure removes it as the last row.
        itemAdapter.add(PlaceholderItem())

        // Page size is fixed at 20, and the category, page and sort order come from the fields.
        viewModel.refreshNewsDetail(NewsDetailParam(categoryId, 20, page = page, sort = sortOrder))
    }

    private fun reload(){
        // Restarts at page 1 with the current sortOrder. Clearing also removes the sort header, so
        // it is added back.
        page = 1
        itemAdapter.clear()
        itemAdapter.add(sortItem)
        loadPage()
    }

    /**
     * The label shows the order a tap switches to. With sort_oldest showing, a tap sends "asc" and
     * relabels the header sort_newest, and the next tap goes back to "desc". Unlike reload, it
     * also shows the progress indicator, which renderEpisode and handleFailure hide.
     */
    private fun toggleSortOrder() {
        showProgress()

        page = 1
        itemAdapter.clear()

        itemAdapter.add(sortItem)

        when (sortItem.labelRes) {

            R.string.sort_newest -> {

                sortOrder = "desc"
                sortItem.labelRes = R.string.sort_oldest

                loadPage()

            }
            R.string.sort_oldest -> {

                sortOrder = "asc"
                sortItem.labelRes = R.string.sort_newest

                loadPage()

            }
        }

    }

    override fun getLayoutResId() = R.layout.fragment_news_detail

    /**
     * Any download change redraws every row so the download-status views reflect it.
     */
    override fun onDownloadUpdated(download: Download) {
        findView<RecyclerView>(R.id.rvEpisodes)?.adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {

        reload();

        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectNewsDetail(this)

        // Observers are registered here, before onViewCreated's first reload, so the first
        // response reaches renderEpisode; viewModel must be set before loadPage runs.
        viewModel = ViewModelProvider(this, viewModelFactory)[TopListViewModel::class.java].apply {
            observe(newsDetailData, ::renderEpisode)
            observeFailure(failureEvent, ::handleFailure)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws rows on return so download state changed elsewhere shows up.
        findView<RecyclerView>(R.id.rvEpisodes)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activityContext.setSupportActionBar(findView<Toolbar>(R.id.toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)

        findView<Toolbar>(R.id.toolbar)?.title = arguments?.getString("NEWS_CATEGORY_NAME_DATA")
        // The keys match the bundle built by NewsFragment.navigateToCategory; a missing id becomes
        // the text "null".
        categoryId = arguments?.getString("NEWS_CATEGORY_ID_DATA").toString()

        setupAdapter()
        addScrollListener()

        // Runs after the adapter and scroll listener are attached and starts page 1 with the
        // current sortOrder.
        reload();
    }
}
