/*
 * Shows a paged, endlessly scrolling list of episodes loaded through ProgramDetailViewModel.
 * refresh resets the page and the list, then loadPage appends a placeholder row and asks the view
 * model for that page. The observers registered in onCreate pass results to renderEpisode and
 * errors to handleFailure. Both remove the trailing placeholder and either append episodes or
 * close the list with a spacer. The isLoading and reachedEnd flags are shared by these methods and
 * the scroll listener, so only one page request runs at a time and paging stops after an empty
 * page or a failed later page.
 */
package jp.co.fendevo.webapi.v4.features.program

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.core.exception.Failure
import app.session.AppSession
import app.params.EpisodeListParam
import app.ui.ScreenTrackingFragment
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.items.EpisodeItem2
import app.ui.items.PlaceholderItem
import app.ui.items.SpacerItem3
import androidx.media3.exoplayer.offline.Download
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.setVisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showError
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class OriginalProgramDetailFragment : ScreenTrackingFragment() {

    private lateinit var viewModel: ProgramDetailViewModel

    /**
     * Set true when a page returns no episodes or a later page fails; while true, scrolling never
     * requests another page.
     */
    private var reachedEnd = false
    /**
     * True from loadPage until renderEpisode or handleFailure runs, so repeated scroll events
     * can't start overlapping requests.
     */
    private var isLoading = false
    private val itemAdapter = ItemAdapter<IItem<*>>()
    /**
     * One-based page number, reset to 1 by refresh and incremented before each scroll-triggered
     * load.
     */
    private var page = 1

    override fun getLayoutResId(): Int {
        return R.layout.fragment_program_detail
    }

    /**
     * The whole list is rebound rather than a single row, so every episode row redraws its
     * download state.
     */
    override fun onDownloadUpdated(download: Download) {
        findFragmentView<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        refresh()
        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first because viewModelFactory is used on the next statement.
        appComponent.injectOriginalProgramDetail(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java)

        // Registered here, before onViewCreated calls refresh, so the first page's result has a
        // receiver.
        observe(viewModel.episodeList) { renderEpisode(it) }
        observeFailure(viewModel.failureEvent) { handleFailure(it) }
    }

    override fun onResume() {
        super.onResume()
        findFragmentView<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityContext.apply {
            setSupportActionBar(findFragmentView<Toolbar>(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.core_ic_back)
            findFragmentView<Toolbar>(R.id.toolbar)?.title = arguments?.getString("TITLE")
        }
        setupAdapter()
        setupInfiniteScroll()
        refresh()
    }

    private fun refresh() {
        page = 1
        // After clearing, the placeholder added by loadPage is the only item, which handleFailure
        // treats as a failed first page.
        itemAdapter.clear()
        loadPage()
    }

    private fun renderEpisode(item: EpisodeListEntity) {
        // Drop the trailing loading item before appending the next page
        if (itemAdapter.adapterItemCount > 0) {
            // For example, after page 1 with 10 episodes plus the page-2 placeholder (11 items),
            // index 10 is removed before page 2's episodes are appended.
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
        }
        // A null or empty page ends paging, so only the closing spacer is appended after it.
        reachedEnd = item.episodes.isNullOrEmpty()
        item.episodes?.let { episodes ->
            val list = episodes.map { EpisodeItem2(it) }
            itemAdapter.add(list)
        }
        isLoading = false
        if (reachedEnd) {
            itemAdapter.add(SpacerItem3())
        }
        hideProgress()
    }

    private fun handleFailure(it: Failure) {
        // A size of at most one means only the first page's placeholder is present, so an error is
        // shown and the list is swapped for the custom container. Otherwise the loaded pages stay
        // visible, and the placeholder is replaced by a spacer that ends paging.
        if (itemAdapter.adapterItems.size <= 1) {
            it.showError(activityContext)
            findFragmentView<RecyclerView>(R.id.list)?.hide()
            findFragmentChildView(R.id.custom_container)?.setVisibleIf()
            hideProgress()
        } else {
            isLoading = false
            reachedEnd = true
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
            itemAdapter.add(SpacerItem3())
        }
    }

    private fun loadPage() {
        isLoading = true
        itemAdapter.add(PlaceholderItem())
        // Only page varies between requests; mode and programId stay fixed.
        val param = EpisodeListParam(
            mode = "original-program",
            programId = 0,
            page = page
        )
        viewModel.loadEpisodeListOriginal(param)
    }

    private fun setupInfiniteScroll() {
        findFragmentView<RecyclerView>(R.id.list)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val visibleItemCount = layoutManager?.getChildCount()
                val totalItemCount = layoutManager?.getItemCount()
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

                if (!isLoading && !reachedEnd) {
                    // For example, 5 visible children starting at position 16 with 21 items in
                    // total gives 21 >= 21, so the next page loads once the last row is on screen.
                    if ((visibleItemCount!!.plus(firstVisibleItemPosition!!)) >= totalItemCount!!.toInt()) {
                        // The increment comes before loadPage so the request carries the new
                        // number; loadPage then sets isLoading, which blocks further triggers.
                        page++
                        loadPage()
                    }
                }
            }
        })
    }

    private fun setupAdapter() {
        findFragmentView<RecyclerView>(R.id.list)?.let {
            val fastAdapter = FastAdapter.with(
                itemAdapter
            )
            fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                // For episode rows, clicks are bound to the play and download buttons, so onClick
                // receives those views and can branch on their ids.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return if (viewHolder is EpisodeItem2.EpisodeHolder) {
                        arrayListOf(
                            viewHolder.itemView.findViewById<View>(R.id.button_play),
                            viewHolder.itemView.findViewById<View>(R.id.button_download)
                        )
                    } else {
                        super.onBindMany(viewHolder)
                    }
                }

                // This hook is one instance for all rows, so the 1500 ms debounce is global:
                // tapping download within 1.5 seconds of play on any row is ignored.
                private var lastClickTime: Long = 0
                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<IItem<*>>,
                    item: IItem<*>
                ) {
                    // Ignore repeated taps within 1.5 seconds
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (item is EpisodeItem2) {
                        when (v.id) {
                            R.id.button_play -> {
                                navigator.playEpisode(
                                    activityContext,
                                    EpisodeView().bindEpisodeDetail(item.episode)
                                )
                            }
                            R.id.button_download -> {
                                val downloadController = getAndroidApplication().downloadUtil
                                val currentActivity = activityContext
                                // The trailing lambda shows the wifi-only download error message
                                // whenever startDownload invokes it.
                                downloadController.startDownload(
                                    currentActivity,
                                    EpisodeView().bindEpisodeDetail(item.episode)
                                ) {
                                    showMessage(getString(R.string.reserve_download_error_wifi_only))
                                }
                            }
                        }
                    }
                }
            })
            // The adapter is attached only when the list view is found; otherwise the list stays
            // without an adapter.
            it.adapter = fastAdapter
        }
    }

    companion object
}
