/*
 * Shows a paged list of episodes for one program corner, fetching pages through
 * ProgramDetailViewModel and appending them to a FastAdapter list. onViewCreated reads the corner
 * id and title from the arguments, sets up the adapter and scroll listener, then requests page 1.
 * Each loadPage appends a PlaceholderItem, and renderEpisode or handleFailure removes the last
 * item before adding results or a closing SpacerItem3. The isLoading and isLastPage flags, shared
 * by the scroll listener and these callbacks, stop scrolling from requesting a page while one is
 * loading or after paging has ended.
 */
package jp.co.fendevo.webapi.v4.features.program

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.exoplayer.offline.Download
import app.params.EpisodeListParam
import jp.co.fendevo.webapi.v4.R
import app.ui.ScreenTrackingFragment
import app.ui.items.CountItem
import app.ui.items.EpisodeItem2
import app.ui.items.PlaceholderItem
import app.ui.items.SpacerItem3
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.setVisible
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class ProgramCornerFragment : ScreenTrackingFragment() {

    companion object

    private lateinit var viewModel: ProgramDetailViewModel

    private val itemAdapter = ItemAdapter<GenericItem>()

    /**
     * Page number sent with each request; resetAndLoad sets it to 1 and the scroll listener
     * increments it before loadPage.
     */
    private var page = 1
    /**
     * Parsed from the CORNER_ID argument and sent as programId with every request.
     */
    private var programId = 0

    /**
     * Set by loadPage and cleared by renderEpisode or handleFailure.
     */
    private var isLoading = false
    /**
     * Set when a page comes back with null or empty episodes, or when a later page fails; while
     * true the scroll listener requests nothing.
     */
    private var isLastPage = false

    /**
     * Rebinds every row on any download change instead of locating the affected episode.
     */
    override fun onDownloadUpdated(download: Download) {
        findFragmentView<RecyclerView>(R.id.recItems)?.adapter?.notifyDataSetChanged()
    }

    override fun onRefreshAll() {
        resetAndLoad()
        super.onRefreshAll()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_program_corner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before viewModelFactory is read below.
        appComponent.injectProgramCorner(this)
        viewModel =
            ViewModelProvider(this, viewModelFactory)[ProgramDetailViewModel::class.java].apply {
                // Responses reach the list only through these two callbacks.
                observe(episodeList, ::renderEpisode)
                observeFailure(failureEvent, ::handleFailure)
            }
    }

    override fun onResume() {
        super.onResume()
        findFragmentView<RecyclerView>(R.id.recItems)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        activityContext.setSupportActionBar(findFragmentView<Toolbar>(R.id.toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        findFragmentView<Toolbar>(R.id.toolbar)?.title = arguments?.getString("CORNER_TITLE")
        // The !! throws if the arguments are absent, and toInt throws NumberFormatException on
        // non-numeric text.
        programId = arguments?.getString("CORNER_ID")!!.toInt()
        setupAdapter()
        setupScrollListener()
        resetAndLoad()
    }

    private fun setupAdapter() {
        findFragmentView<RecyclerView>(R.id.recItems)?.apply {
            val adapter = FastAdapter.with(itemAdapter).apply {
                addEventHook(object : ClickEventHook<GenericItem>() {
                    // One hook instance serves every row, so a tap on any row within 1500 ms of
                    // the last accepted tap is dropped.
                    private var lastClickTime: Long = 0

                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return viewHolder.itemView
                    }

                    // Only episode rows listen on the thumbnail and download button; onBind also
                    // binds every row's itemView.
                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                        return if (viewHolder is EpisodeItem2.EpisodeHolder) {
                            listOf(
                                viewHolder.itemView.findViewById<View>(R.id.imgThumb),
                                viewHolder.itemView.findViewById<View>(R.id.btnDownload)
                            )
                        } else {
                            super.onBindMany(viewHolder)
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<GenericItem>,
                        item: GenericItem
                    ) {
                        // Ignore repeated taps within 1.5 seconds
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                            return
                        }
                        lastClickTime = SystemClock.elapsedRealtime()

                        // A tap on the row body still resets lastClickTime but matches neither id,
                        // so nothing else happens.
                        if (item is EpisodeItem2) {
                            when (v.id) {
                                R.id.imgThumb -> {
                                    navigator.playEpisode(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    )
                                }
                                R.id.btnDownload -> {
                                    getAndroidApplication().downloadUtil.startDownload(
                                        activityContext,
                                        episode = EpisodeView().bindEpisodeDetail(item.episode),
                                        retryCallback = {
                                            showMessage(
                                                getString(R.string.message_download_started)
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                })
            }

            this.adapter = adapter
        }
    }

    private fun renderEpisode(parsedEpisode: EpisodeListEntity) {
        // Drops the trailing PlaceholderItem that loadPage added.
        if (itemAdapter.adapterItemCount > 0) {
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
        }

        if (page == 1) {
            // The count row goes only above the first page.
            itemAdapter.add(CountItem(parsedEpisode.totalCount))
        }

        // Example: page 3 returns an empty list, so nothing is added, a SpacerItem3 closes the
        // list and the scroll listener stops.
        isLastPage = parsedEpisode.episodes.isNullOrEmpty()
        parsedEpisode.episodes?.let { episode ->
            itemAdapter.add(episode.map { episode ->
                EpisodeItem2(episode, false)
            })
        }

        isLoading = false

        if (isLastPage) {
            itemAdapter.add(SpacerItem3())
        }
        hideProgress()
    }

    private fun setupScrollListener() {
        findFragmentView<RecyclerView>(R.id.recItems)?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: androidx.recyclerview.widget.RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // A layout manager of another type makes this cast throw. With no layout manager,
                // the !! below throws once loading is allowed.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val visibleItemCount = layoutManager?.childCount
                val totalItemCount = layoutManager?.itemCount
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

                // Load the next page once the end of the list is reached
                if (!isLoading && !isLastPage) {
                    // Example: 5 visible children, first visible position 16 and 21 items give 21
                    // >= 21, so the next page loads. The count row and the spacer are included in
                    // itemCount.
                    if (visibleItemCount!!.plus(firstVisibleItemPosition!!.toInt()) >= totalItemCount!!) {
                        page++
                        loadPage()
                    }
                }
            }
        })
    }

    private fun loadPage() {
        isLoading = true
        // Stays the last item until the response, whose handler removes it.
        itemAdapter.add(PlaceholderItem())
        viewModel.loadEpisodeListProgram(EpisodeListParam(mode = "corner", programId = programId, page = page))
    }

    private fun resetAndLoad() {
        page = 1
        // Removes the count row, the episodes and the spacer, so page 1 rebuilds the list from
        // empty.
        itemAdapter.clear()
        loadPage()
    }

    private fun handleFailure(failure: Failure?) {
        // A size of 0 or 1 means nothing but the placeholder was loaded, so the error view
        // replaces the list. Example: the first request fails with only the placeholder present.
        if (itemAdapter.adapterItems.size <= 1) {
            failure.showErrorDialog(this)
            findFragmentView<RecyclerView>(R.id.recItems)?.hide()
            findFragmentChildView<View>(R.id.linearError)?.setVisible()
            hideProgress()
        } else {
            isLoading = false
            isLastPage = true
            // Swaps the trailing placeholder for a spacer and ends paging, keeping the episodes
            // already shown.
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
            itemAdapter.add(SpacerItem3())
        }
    }
}
