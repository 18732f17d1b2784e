/*
 * Shows paged search results for a search word, loading each page through SearchResultViewModel
 * and appending it to one FastAdapter item list. onCreate connects the view model's result and
 * failure streams to renderSearchResult and handleFailure. onViewCreated sets up the list, the
 * scroll listener and the more button, then onResume resets to page 1 and sends the first request.
 * The fields page, isLoading and isLastPage are shared by the scroll listener, requestSearch,
 * renderSearchResult and handleFailure. The scroll listener appends a PlaceholderItem and advances
 * page, and the result or failure path removes that trailing item and clears isLoading. Tablets
 * get one grid item per page, while phones get one row per episode.
 */
package jp.co.fendevo.webapi.v4.features.search

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.exception.CircuitOpenError
import app.ui.ScreenTrackingFragment
import app.ui.items.EpisodeListItem
import app.ui.items.EpisodeItem2
import app.ui.items.PlaceholderItem
import androidx.media3.exoplayer.offline.Download
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.params.SearchResultParam
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeResult
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.getSearchProgramIds
import jp.co.fendevo.webapi.v4.core.extension.getSearchSort
import jp.co.fendevo.webapi.v4.core.extension.getSearchSortType
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.SearchResultEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class SearchResultFragment : ScreenTrackingFragment() {

    private lateinit var searchResultViewModel: SearchResultViewModel

    /**
     * Keeps page requests from overlapping: set before each request and cleared when a result or
     * an error reaches a non-empty list.
     */
    private var isLoading = false
    /**
     * Set by renderSearchResult from the count check; once true, scrolling no longer appends a
     * placeholder or requests a page.
     */
    private var isLastPage = false
    /**
     * Backing list for the FastAdapter; while a page request is in flight, its last entry is the
     * PlaceholderItem added by the scroll listener.
     */
    private val adapter = ItemAdapter<GenericItem>()

    /**
     * 1-based page number sent with each request: raised before a scroll load and lowered again
     * when that load fails.
     */
    private var page = 1

    override fun getLayoutResId(): Int = jp.co.fendevo.webapi.v4.R.layout.screen_search_result

    /**
     * Filled from SEARCH_STRING_DATA in onViewCreated and replaced in onResume when the URL
     * argument holds a search_word parameter.
     */
    private var searchWord: String = ""
    /**
     * Program IDs from getSearchProgramIds joined with commas, or empty when there are none.
     */
    private var selectedIds: String = ""
    private var sortOrder: String = ""
    private var dateFilter: String = ""
    private var channelFilter: String = ""
    private var genreFilter: String = ""

    /**
     * Click callback for tablet grid items: a download tap starts a download of the episode, and
     * any other tap plays it. Both paths convert the EpisodeDetail with
     * EpisodeView().bindEpisodeDetail.
     */
    private fun handleEpisodeClick(data: EpisodeDetail, isDownloadClick: Boolean) {
        if (isDownloadClick) {
            getAndroidApplication().downloadUtil.startDownload(
                activityContext, EpisodeView().bindEpisodeDetail(data)
            ) {
                showMessage(getString(jp.co.fendevo.webapi.v4.R.string.network_cannot_download_message))
            }
        } else {
            navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(data))
        }
    }

    /**
     * Only circuit-open and network failures show a message; other failures change the list state
     * silently.
     */
    private fun handleFailure(failure: Failure) {
        if (failure is CircuitOpenError) {
            showMessageResId(jp.co.fendevo.webapi.v4.R.string.error_api_unstable)
        }
        if (failure is Failure.NetworkError) {
            showMessageResId(jp.co.fendevo.webapi.v4.R.string.error_network)
        }

        // A non-empty list means a scroll load failed, so page is rolled back and the last entry
        // is removed. Example: the scroll listener raised page from 2 to 3 and the request failed,
        // so page goes back to 2 and the next scroll asks for page 3 again.
        if (adapter.adapterItems.size > 0) {
            isLoading = false
            if (page > 1) page--
            // Drop the trailing loading placeholder
            adapter.remove(adapter.adapterItems.size - 1)
        } else {
            // No items means the first page failed, so the no-data view replaces the list and the
            // more button is hidden.
            findFragmentView<RecyclerView>(this, jp.co.fendevo.webapi.v4.R.id.recyclerSearch)?.hide()
            findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.vwNoDataSearch)?.show()
            findFragmentView<ImageView>(this, jp.co.fendevo.webapi.v4.R.id.ivNoData)?.setImageResource(jp.co.fendevo.webapi.v4.R.drawable.no_data)
            findFragmentView<TextView>(this, jp.co.fendevo.webapi.v4.R.id.tvNoDataMsg)?.setText(jp.co.fendevo.webapi.v4.R.string.no_data_search_msg)
            findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.vwMoreSearch)?.hide()
            hideProgress()
        }
    }

    private fun setupLoadMoreButton() {
        val moreView = findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.vwMoreSearch)
        // A tap opens moreFragment only when no page request is in flight.
        moreView?.setOnSafeClick {
            if (!isLoading) {
                navigateToMore()
            }
        }
    }

    private fun setupInfiniteScroll() {
        val searchSearch = findFragmentView<RecyclerView>(this, jp.co.fendevo.webapi.v4.R.id.recyclerSearch)

        searchSearch?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val visibleItemCount = layoutManager?.childCount
                val totalItemCount = layoutManager?.itemCount
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

                if (!isLoading and !isLastPage) {
                    // Reached the end of the list: show a placeholder and load the next page
                    if ((visibleItemCount!! + firstVisibleItemPosition!!) >= totalItemCount!!) {
                        adapter.add(PlaceholderItem())
                        // page is raised before requestSearch, so the request reads the new page
                        // number.
                        page++
                        requestSearch()
                        isLoading = true
                    }
                }
            }
        })
    }

    private fun showSearchWord(freeWords: String) {
        findFragmentView<TextView>(this, jp.co.fendevo.webapi.v4.R.id.tvSearchWordType)?.text = freeWords

        // Each call replaces the close button's listener; the listener navigates up from the
        // current destination.
        findFragmentView<ImageView>(this, jp.co.fendevo.webapi.v4.R.id.closeSearchBtn)?.setOnSafeClick {
            Navigation.findNavController(it).navigateUp()
        }
    }

    private fun setupAdapter() {
        val recyclerSearch = findFragmentView<RecyclerView>(this, jp.co.fendevo.webapi.v4.R.id.recyclerSearch)
        recyclerSearch?.let {
            val fa = FastAdapter.with(adapter)
            // The hook is bound to the thumbnail and download views of EpisodeItem2 rows, and to
            // the whole item view of every other row.
            fa.addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {
                    // Ignore taps within 1.5 s of the previous one
                    val now = SystemClock.elapsedRealtime()
                    // lastClickTime belongs to this single hook, so the 1.5 s window covers taps
                    // on every row and on both buttons.
                    if ((now - lastClickTime) < 1500L) {
                        return
                    }
                    lastClickTime = now

                    // Only phone rows react here; tablet grid items report clicks through their
                    // own callback to handleEpisodeClick.
                    if (item !is EpisodeItem2) return
                    when (v.id) {
                        jp.co.fendevo.webapi.v4.R.id.ivEpThumb -> {
                            navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                        }
                        jp.co.fendevo.webapi.v4.R.id.ivEpDownload -> {
                            getAndroidApplication().downloadUtil.startDownload(
                                activityContext, EpisodeView().bindEpisodeDetail(item.episode)
                            ) {
                                showMessage(getString(jp.co.fendevo.webapi.v4.R.string.network_cannot_download_message))
                            }
                        }
                    }
                }

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                // For episode rows only the thumbnail and download views are returned, so taps
                // elsewhere on the row do not reach onClick.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return if (viewHolder is EpisodeItem2.EpisodeHolder) {
                        listOf(
                            viewHolder.itemView.findViewById(jp.co.fendevo.webapi.v4.R.id.ivEpThumb),
                            viewHolder.itemView.findViewById(jp.co.fendevo.webapi.v4.R.id.ivEpDownload),
                        )
                    } else {
                        super.onBindMany(viewHolder)
                    }
                }

                // Starts at 0, so the first tap passes unless it comes within 1.5 s of device
                // boot.
                private var lastClickTime: Long = 0
            })
            it.adapter = fa
        }
    }

    /**
     * Handles a successful page: the progress indicator and the more button are updated, and the
     * title and count text are set.
     */
    private fun renderSearchResult(searchResultEntity: SearchResultEntity) {
        hideProgress()
        findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.vwMoreSearch)?.show()
        findFragmentView<Toolbar>(this, jp.co.fendevo.webapi.v4.R.id.toolbarResult)?.title = searchWord
        findFragmentView<TextView>(this,jp.co.fendevo.webapi.v4.R.id.tvSearchCount)?.text = activityContext.getString(jp.co.fendevo.webapi.v4.R.string.result_count, searchResultEntity.totalCount)
        // The limit message uses total, while the count text above uses totalCount.
        findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.layoutLimitMsg)?.setVisibleOrGone(searchResultEntity.total > 9999)

        val episodeList = searchResultEntity.resultDataList
        if (!episodeList.isNullOrEmpty()) {
            findFragmentView<RecyclerView>(this, jp.co.fendevo.webapi.v4.R.id.recyclerSearch)?.show()
            // Drop the trailing loading placeholder before adding the new page
            if (adapter.adapterItemCount > 0) {
                adapter.remove(adapter.adapterItems.size - 1)
            }

            if (isTablet(activityContext)) {
                // The whole page becomes one grid item, and the grid's click callback forwards to
                // handleEpisodeClick.
                val grid = EpisodeListItem(episodeList) { data, clickedDownload ->
                    handleEpisodeClick(data, clickedDownload!!)
                }
                adapter.add(grid)
            } else {


                val episodeItems = episodeList.map {
                    EpisodeItem2(it)
                }
                adapter.add(episodeItems)

            }
            findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.vwNoDataSearch)?.hide()
        } else {
            // An empty page after earlier rows only removes the placeholder and keeps the rows
            // already shown.
            if (adapter.adapterItemCount > 0) {
                isLoading = false
                adapter.remove(adapter.adapterItems.size - 1)
            } else {
                findFragmentView<RecyclerView>(this, jp.co.fendevo.webapi.v4.R.id.recyclerSearch)?.hide()
                findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.vwNoDataSearch)?.show()
                findFragmentView<ImageView>(this, jp.co.fendevo.webapi.v4.R.id.ivNoData)?.setImageResource(jp.co.fendevo.webapi.v4.R.drawable.no_data)
                findFragmentView<TextView>(this, jp.co.fendevo.webapi.v4.R.id.tvNoDataMsg)?.setText(jp.co.fendevo.webapi.v4.R.string.no_data_search_msg)
            }
        }

        isLoading = false
        // Example: totalCount 45 with limit 20 gives more data on page 2 (45 > 40) and the last
        // page on page 3 (45 > 60 is false).
        val hasMoreData = searchResultEntity.totalCount > searchResultEntity.page * searchResultEntity.limit
        isLastPage = !hasMoreData

    }

    private fun requestSearch() {
        isLoading = true

        // The limit is 21 on tablets and 20 on phones. Sort type and sort order are read again for
        // every request, and the four filter fields are passed unchanged.
        searchResultViewModel.getSearchResult(SearchResultParam(
            searchWord, selectedIds, sortOrder, dateFilter, channelFilter,
            genreFilter, page, limit = if (isTablet(activityContext)) 21 else 20,
            getSearchSortType(), getSearchSort()
        ))
    }

    private fun navigateToMore() {
        findFragmentChildView(this, jp.co.fendevo.webapi.v4.R.id.vwMoreSearch)?.findNavController()?.let { navController ->
            navController.navigate(jp.co.fendevo.webapi.v4.R.id.moreFragment)
        }
    }

    override fun onDownloadUpdated(download: Download) {
        // Any download update redraws the whole list, so every row's download state is bound
        // again.
        val adapter = findFragmentView<RecyclerView>(this, jp.co.fendevo.webapi.v4.R.id.recyclerSearch)?.adapter
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs first, before the ViewModelProvider lookup below uses viewModelFactory.
        appComponent.injectSearchResult(this)

        val viewModel =
            ViewModelProvider(this, viewModelFactory).get(SearchResultViewModel::class.java)
        // Both observers take this fragment as their lifecycle owner.
        observeResult(this, viewModel.searchResultData, ::renderSearchResult)
        observeFailure(this, viewModel.failureEvent, ::handleFailure)
        this.searchResultViewModel = viewModel
    }

    override fun onResume() {
        super.onResume()
        // Every resume starts over from page 1 with an empty list, so returning to this screen
        // reloads the first page.
        page = 1
        adapter.clear()
        selectedIds = getSearchProgramIds(this)?.takeIf { !it.isEmpty() }?.joinToString(separator = ",") ?: ""

        val searchUrl = arguments?.getString("SEARCH_URL_DATA")
        logInfoMessage("onResume searchUrl: $searchUrl")
        if (!searchUrl.isNullOrEmpty()) {
            // Take the search word from the query string of the URL
            val queryParams = searchUrl.split("?").getOrElse(1) { "" }.split("&")
            for (param:String in queryParams) {
                // This is a substring match, so any parameter containing "search_word" counts and
                // the last one wins. The value is URL-decoded.
                if (param.contains("search_word")) {
                    // Takes the text after the first "=" and before any second one, so
                    // "search_word=tea%20cup" becomes "tea cup".
                    searchWord = Uri.decode(param.split("=")[1])
                }
                showSearchWord(searchWord)
            }
        }

        // The progress indicator is hidden again by renderSearchResult or by the empty-list branch
        // of handleFailure.
        showProgress()
        requestSearch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the initial word; onResume runs later and can replace it from the URL argument.
        searchWord = arguments?.getString("SEARCH_STRING_DATA").toString()

        val actionBar = activityContext.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        showSearchWord(searchWord)

        hideBottomBar()
        // The adapter and the scroll listener are set up here, before onResume sends the first
        // request.
        setupAdapter()
        setupInfiniteScroll()
        setupLoadMoreButton()
    }

    companion object
}
