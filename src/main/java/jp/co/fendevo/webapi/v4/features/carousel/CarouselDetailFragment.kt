/*
 * Shows a paged list of episodes fetched through TopListViewModel, loading further pages as the
 * user scrolls to the end. reload and loadPage put a PlaceholderItem at the end of the list and
 * ask the view model for the current page. Results come back through the observers set up in
 * onCreate: renderEpisode swaps the placeholder for EpisodeItem2 rows, and handleFailure either
 * shows the error or ends paging. The shared state is page, isLoading, isLastPage and itemAdapter.
 * onCreate must assign viewModel before onViewCreated calls reload.
 */
package jp.co.fendevo.webapi.v4.features.carousel

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.exoplayer.offline.Download
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.params.CarouselDetailParam
import app.ui.ScreenTrackingFragment
import app.ui.items.EpisodeItem2
import app.ui.items.PlaceholderItem
import app.ui.items.SpacerItem3
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.findViewById
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showError
import jp.co.fendevo.webapi.v4.core.model.CarouselDetailEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import jp.co.fendevo.webapi.v4.features.top.TopListViewModel

class CarouselDetailFragment : ScreenTrackingFragment() {

    /**
     * The last entry is a PlaceholderItem while a request is pending and a SpacerItem3 once paging
     * has ended; renderEpisode and handleFailure both rely on this.
     */
    private val itemAdapter: ItemAdapter<IItem<*>> = ItemAdapter()

    private var isLastPage: Boolean = false
    /**
     * One-based page number, sent in CarouselDetailParam and used to compute isLastPage.
     */
    private var page: Int = 1

    private lateinit var viewModel: TopListViewModel

    override fun getLayoutResId() = R.layout.fragment_video_infomation_detail

    /**
     * Rebinds all rows when a download changes.
     */
    override fun onDownloadUpdated(download: Download) {
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        // The list is rebuilt from page 1 before the superclass handles the refresh.
        reload()
        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectCarouselDetail(this)

        // Observers are tied to the fragment's lifecycle, so results that arrive while it is
        // stopped are not rendered.
        val viewModel =
            ViewModelProvider(this, viewModelFactory)[TopListViewModel::class.java].apply {
                observeData(this@CarouselDetailFragment, this.carouselDetailData, ::renderEpisode)
                observeFailure(this@CarouselDetailFragment, this.failureEvent, ::handleFailure)
            }

        this.viewModel = viewModel
    }

    override fun onResume() {
        super.onResume()
        // The title is reapplied from the arguments on every resume.
        findViewById<Toolbar>(R.id.toolbar)
            ?.title = arguments?.getString(EXTRA_TITLE)
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityContext.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        setupAdapter()
        attachScrollListener()
        reload()
    }

    private fun setupAdapter() {
        findViewById<RecyclerView>(R.id.recycler_view)?.let { recyclerView ->

            val fastAdapter = FastAdapter.with(itemAdapter)

            fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {

                // One hook instance serves every row, so this debounce is shared across the whole
                // list.
                private var lastClickTime: Long = 0

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View {
                    return viewHolder.itemView
                }

                // For episode rows, clicks come from the image and the shortcut views rather than
                // the whole row, so onClick can branch on v.id.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    if (viewHolder is EpisodeItem2.EpisodeHolder) {
                        return listOf(
                            viewHolder.itemView.findViewById(R.id.feature_image),
                            viewHolder.itemView.findViewById(R.id.shortcut)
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
                    // Example: a click at 10000 ms followed by one at 11200 ms gives a 1200 ms
                    // gap, which is under 1500, so the second click is ignored; a click at 11600
                    // ms would be accepted.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()

                    if (item is EpisodeItem2) {
                        when (v.id) {
                            R.id.feature_image -> navigator.playEpisode(
                                activityContext,
                                EpisodeView().bindEpisodeDetail(item.episode)
                            )
                            R.id.shortcut -> {
                                // The trailing lambda shows the permission-denied message.
                                getAndroidApplication().downloadUtil.startDownload(
                                    activityContext,
                                    episode = EpisodeView().bindEpisodeDetail(item.episode)
                                ) { showMessage(getString(R.string.message_permission_denied)) }
                            }
                        }
                    }
                }
            })

            recyclerView.adapter = fastAdapter
        }
    }

    private fun handleFailure(failure: Failure) {
//        display error message and hide loading indicator
        if (itemAdapter.adapterItems.size <= 1) {
            failure.showError(activityContext)
            findViewById<RecyclerView>(R.id.recycler_view)?.hide()
            findView(R.id.loading_indicator)?.setInvisibleIf()
            hideProgress()
        } else {
            isLoading = false
            isLastPage = true
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
            itemAdapter.add(SpacerItem3())
        }
    }

    private fun renderEpisode(data: CarouselDetailEntity) {
        // Remove preloading indicator item if exist
        if (itemAdapter.adapterItemCount > 0) {
            // Assumes the last item is the placeholder added by loadPage.
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
        }
        // Update isLastPage flag
        isLastPage = page * data.limit >= data.totalCount
        // Render new episodes
        val episodeItems = data.data?.episodeList?.map {
            EpisodeItem2(it)
        }

        // A null data or episodeList adds no rows, but the flags below are still updated.
        episodeItems?.let { itemAdapter.add(it) }
        isLoading = false

        // Example: with limit 20 and totalCount 45, page 2 gives 40 < 45, so loading continues;
        // page 3 gives 60 >= 45, so the spacer is added.
        if (isLastPage) {
            itemAdapter.add(SpacerItem3())
        }

        hideProgress()
    }

    /**
     * Set by loadPage and cleared by renderEpisode and by the later-page branch of handleFailure;
     * it keeps one request in flight at a time.
     */
    private var isLoading: Boolean = false

    private fun attachScrollListener() {
        findViewById<RecyclerView>(R.id.recycler_view)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val childCount = layoutManager?.childCount
                val totalCount = layoutManager?.itemCount
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

                if (!isLoading && isLastPage.not()) {
                    @Suppress("KotlinConstantConditions")
                    if (childCount!! + firstVisibleItemPosition!! >= totalCount!!) {
                        // The page is advanced before loadPage, so the request carries the new
                        // page number.
                        page += 1
                        loadPage()
                    }
                }
            }
        })
    }

    private fun loadPage() {
        // Set before the request so scroll events during loading do not start another page.
        isLoading = true
        val preloadingItem =
            PlaceholderItem()
        itemAdapter.add(preloadingItem)

        // If the flag is missing, it defaults to false. The `!!` on the next line throws only when
        // the fragment has no arguments bundle.
        val isCarousel: Boolean = arguments?.getBoolean(KEY_IS_CAROUSEL) ?: false
        val id: Int = arguments?.getInt(KEY_ID)!!

        val carousel = CarouselDetailParam(id, page)

        if (isCarousel) {
            viewModel.fetchCarouselListDetail(carousel)
        } else {
            viewModel.fetchCarouselDetail(carousel)
        }
    }

    private fun reload() {
        // Resetting the page and clearing the list leaves only the new placeholder while the first
        // page loads.
        page = 1
        itemAdapter.clear()
        loadPage()
    }

    /**
     * Argument keys read by onResume and loadPage.
     */
    companion object {
        const val EXTRA_TITLE = "TITLE"
        const val KEY_ID = "ID"
        const val KEY_IS_CAROUSEL = "IS_PROGRAM_LIST"
    }
}
