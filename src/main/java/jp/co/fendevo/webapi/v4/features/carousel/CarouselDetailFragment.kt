package jp.co.fendevo.webapi.v4.features.carousel

import D3.b_2
import D3.i_2
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.openEpisode
import app.offline.DownloadEntry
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

    private val itemAdapter: E3.a_2<i_2<*>> = E3.a_2()

    private var isLastPage: Boolean = false
    private var page: Int = 1

    private lateinit var viewModel: TopListViewModel

    override fun getLayoutResId() = R.layout.fragment_video_infomation_detail

    /**
     * Every row is rebound so download shortcuts reflect the new state.
     */
    override fun onDownloadStateChanged(download: DownloadEntry) {
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        reload()
        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent().inject(this)

        val viewModel =
            ViewModelProvider(this, viewModelFactory())[TopListViewModel::class.java].apply {
                observeData(this@CarouselDetailFragment, this.carouselDetailData, ::renderEpisode)
                observeFailure(this@CarouselDetailFragment, this.carouselListDetail, ::handleFailure)
            }

        this.viewModel = viewModel
    }

    override fun onResume() {
        super.onResume()
        findViewById<Toolbar>(R.id.toolbar)
            ?.title = arguments?.getString(EXTRA_TITLE)
        // Rows are rebound on return so changes made while paused are shown.
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity().setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        baseActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true)
        baseActivity().supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        setupAdapter()
        attachScrollListener()
        reload()
    }

    private fun setupAdapter() {
        findViewById<RecyclerView>(R.id.recycler_view)?.let { recyclerView ->

            val fastAdapter = b_2.t.f(itemAdapter)

            fastAdapter.d(object : G3.a_2<i_2<*>>() {

                private var lastClickTime: Long = 0

                override fun a(viewHolder: RecyclerView.ViewHolder): View {
                    return viewHolder.itemView
                }

                // Only episode rows expose these two views, matching the two ids handled in the
                // click branch below.
                override fun b(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    if (viewHolder is EpisodeItem2.EpisodeHolder) {
                        return listOf(
                            viewHolder.itemView.findViewById(R.id.feature_image),
                            viewHolder.itemView.findViewById(R.id.shortcut)
                        )
                    }

                    return super.b(viewHolder)
                }

                override fun c(
                    v: View,
                    position: Int,
                    fastAdapter: b_2<i_2<*>>,
                    item: i_2<*>
                ) {
                    // Clicks within 1500 ms of the last accepted click are dropped, and they do
                    // not restart the window. elapsedRealtime is used so wall-clock changes cannot
                    // affect it.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()

                    if (item is EpisodeItem2) {
                        when (v.id) {
                            R.id.feature_image -> requireContext().openEpisode(
                                baseActivity(),
                                episode = EpisodeView().bindEpisodeDetail(item.episode)
                            )
                            R.id.shortcut -> {
                                application().downloadController().startDownload(
                                    baseActivity(),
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

    /**
     * With no rows yet the error replaces the list; once rows exist, a failed page is treated as
     * the end of the list so scrolling does not retry it.
     */
    private fun handleFailure(failure: Failure) {
//        display error message and hide loading indicator
        if (itemAdapter.r().size <= 0) {
            failure.showError(this)
            findViewById<RecyclerView>(R.id.recycler_view)?.hide()
            findView(R.id.loading_indicator)?.setInvisibleIf()
            hideLoadingState()
        } else {
            isLoading = false
            // Without this, every further scroll event at the bottom would request the same
            // failing page again.
            isLastPage = true
            itemAdapter.u(itemAdapter.r().size - 1)
            itemAdapter.l(SpacerItem3())
        }
    }

    /**
     * isLastPage compares rows requested so far with the total: page 3 with limit 20 against
     * totalCount 55 gives 60 >= 55, so paging stops after this page.
     */
    private fun renderEpisode(data: CarouselDetailEntity) {
        // Remove preloading indicator item if exist
        if (itemAdapter.c() > 0) {
            itemAdapter.u(itemAdapter.r().size - 1)
        }
        // Update isLastPage flag
        isLastPage = page * data.limit >= data.totalCount
        // Render new episodes
        val episodeItems = data.data?.episodeList?.map {
            EpisodeItem2(it)
        }

        episodeItems?.let { itemAdapter.k(it) }
        isLoading = false

        if (isLastPage) {
            itemAdapter.l(SpacerItem3())
        }

        hideLoadingState()
    }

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

                // isLoading is set in loadPage and cleared only by renderEpisode or handleFailure,
                // so at most one page request is in flight; a known last page stops further
                // requests.
                if (!isLoading && isLastPage.not()) {
                    @Suppress("KotlinConstantConditions")
                    if (childCount!! + firstVisibleItemPosition!! >= totalCount!!) {
                        // page must be raised before loadPage, which builds the request from it.
                        page += 1
                        loadPage()
                    }
                }
            }
        })
    }

    private fun loadPage() {
        isLoading = true
        val preloadingItem =
            PlaceholderItem()
        itemAdapter.l(preloadingItem)

        val isCarousel: Boolean = arguments?.getBoolean(KEY_IS_CAROUSEL) ?: false
        // The id argument is required; without an arguments bundle this throws, and a bundle
        // lacking the key yields 0.
        val id: Int = arguments?.getInt(KEY_ID)!!

        val carousel = CarouselDetailParam(id, page)

        if (isCarousel) {
            viewModel.fetchCarouselListDetail(carousel)
        } else {
            viewModel.fetchCarouselDetail(carousel)
        }
    }

    /**
     * page resets to 1 before loading; isLastPage is recomputed when that first page renders.
     */
    private fun reload() {
        page = 1
        itemAdapter.o()
        loadPage()
    }

    companion object {
        const val EXTRA_TITLE = "TITLE"
        const val KEY_ID = "ID"
        const val KEY_IS_CAROUSEL = "IS_PROGRAM_LIST"
    }
}
