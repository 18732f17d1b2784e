/*
 * Shows a program's past clips as an endless list that loads one page at a time. The program id
 * and title come from the fragment arguments. resetAndLoad starts at page 1, and each load adds a
 * placeholder row that renderEpisode or handleFailure removes when the answer arrives. The loading
 * and reachedEnd flags guard the scroll listener, so that only one page request is pending and
 * paging stops after an empty page or a failed later page. Tapping a row either plays the episode
 * or starts its download.
 */
package jp.co.fendevo.webapi.v4.features.program

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.media3.exoplayer.offline.Download
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.params.EpisodeListParam
import app.ui.ScreenTrackingFragment
import app.ui.items.EpisodeItem2
import app.ui.items.PlaceholderItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class SeePastNewsFragment : ScreenTrackingFragment() {
    companion object

    /**
     * Holds the episode rows, plus one trailing PlaceholderItem while a page is loading.
     */
    private val adapter = ItemAdapter<IItem<*>>()
    private var reachedEnd = false
    private var loading = false
    /**
     * Set from the arguments in onViewCreated before the first load, and sent with every page
     * request.
     */
    private var programId = 0
    private var page = 1

    private lateinit var viewModel: ProgramDetailViewModel

    override fun getLayoutResId() = R.layout.fragment_see_past_news
    override fun onRefresh() {
        // Pull-to-refresh drops all rows and starts again from page 1.
        resetAndLoad()
        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inject dependencies
        appComponent.injectSeePastNews(this)
        // Create View Model reference
        viewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java).apply {
            observeData(this@SeePastNewsFragment, episodeList) { renderEpisode(it) }
            observeFailure(this@SeePastNewsFragment, failureEvent) { handleFailure(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument is required; the !! throws if the arguments bundle is missing.
        programId = arguments?.getInt("SEE_PAST_NEWS_PROGRAM_ID")!!

        val activity = activityContext

        activity.setSupportActionBar(findFragmentView<Toolbar>(R.id.tl_toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_2)
        findFragmentView<Toolbar>(R.id.tl_toolbar)?.title = arguments?.getString("SEE_PAST_NEWS_TITLE")
        // Items can be added before setupAdapter attaches the list, because the ItemAdapter is a
        // field created together with the fragment.
        resetAndLoad()
        setupAdapter()
        setupScrollListener()
    }

    private fun handleFailure(failure: Failure) {
        // With adapter.adapterItems holding only the placeholder, the failure shows a dialog and swaps the list for the info view.
        // Otherwise paging is stopped via reachedEnd, so further scrolling does not retry.
        if (adapter.adapterItems.size <= 1) {
            failure.showErrorDialog(this)
            findFragmentView<RecyclerView>(R.id.rv_programs)?.hide()
            findFragmentChildView<View>(R.id.sv_program_info)?.show()
            hideProgress()
        } else {
            loading = false
            reachedEnd = true
            // Drop the trailing placeholder item
            adapter.remove(adapter.adapterItems.size - 1)
        }
    }

    private fun setupScrollListener() {
        findFragmentView<RecyclerView>(R.id.rv_programs)?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast needs a LinearLayoutManager, and GridLayoutManager also qualifies; the
                // !! checks below throw if the RecyclerView has no layout manager.
                val layoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?
                val visibleItemCount = layoutManager?.childCount
                val totalItemCount = layoutManager?.itemCount
                val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition()
                // Fires once the last item is on screen. With 20 items, first visible position 14
                // and 6 visible children, 14 + 6 = 20 reaches the total, so page becomes 2 and
                // that page loads. The loading flag keeps later scroll events from sending the
                // same request again.
                if (!loading && !reachedEnd && visibleItemCount!! + firstVisibleItem!! >= totalItemCount!!) {
                    page++
                    loadEpisodes()
                }
            }
        })
    }

    private fun setupAdapter() {
        findFragmentView<RecyclerView>(R.id.rv_programs)?.let {
            val fastAdapter = FastAdapter.with(adapter).apply {
                addEventHook(object : ClickEventHook<IItem<*>>() {
                    // One hook instance serves every row, so the 1.5 second window is shared
                    // across all rows and both buttons.
                    private var lastClickTime: Long = 0
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return viewHolder.itemView
                    }

                    // Episode rows register their play area and download button instead of the
                    // whole row, so onClick can tell the two apart by view id.
                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                        return if (viewHolder is EpisodeItem2.EpisodeHolder) {
                            listOf<View>(
                                viewHolder.itemView.findViewById(R.id.tr_container),
                                viewHolder.itemView.findViewById(R.id.episode_download)
                            )
                        } else {
                            super.onBindMany(viewHolder)
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<IItem<*>>,
                        item: IItem<*>
                    ) {
                        // Ignore repeated taps within 1.5 seconds
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return
                        // The timestamp is updated before the type check, so a tap on a
                        // non-episode row also starts the window.
                        lastClickTime = SystemClock.elapsedRealtime()
                        if (item is EpisodeItem2) {
                            when (v.id) {
                                R.id.tr_container -> {
                                    navigator.playEpisode(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    )
                                }
                                R.id.episode_download -> {
                                    getAndroidApplication().downloadUtil.startDownload(
                                        activityContext, EpisodeView().bindEpisodeDetail(item.episode)
                                    ) {
                                        // Runs when the download cannot be started.
                                        showMessage(getString(R.string.message_title_download_error))
                                    }
                                }
                            }
                        }
                    }
                })
            }
            it.adapter = fastAdapter
        }
    }

    override fun onDownloadUpdated(download: Download) {
        // Rebinds every row on any download change instead of finding only the matching row.
        findFragmentView<RecyclerView>(R.id.rv_programs)?.adapter?.notifyDataSetChanged()
    }

    private fun renderEpisode(entity: EpisodeListEntity) {
        // Drops the trailing placeholder that loadEpisodes added; this relies on the last item
        // being that placeholder.
        if (adapter.adapterItemCount > 0) adapter.remove(adapter.adapterItems.size - 1)
        // A null or empty page marks the end, so scrolling requests no further pages.
        reachedEnd = entity.episodes.isNullOrEmpty()
        entity.episodes?.let { list -> adapter.add(list.map { EpisodeItem2(it) }) }
        loading = false
        hideProgress()
    }

    private fun loadEpisodes() {
        // Set before the request, so onScrolled cannot start a second request for a page while
        // this one is pending.
        loading = true
        adapter.add(PlaceholderItem())
        viewModel.loadEpisodeListProgram(
            EpisodeListParam(
                mode = "program_clip",
                programId = programId,
                page = page
            )
        )
    }

    private fun resetAndLoad() {
        // Resets the page counter and the items. reachedEnd is not cleared here; renderEpisode
        // sets it again when the first page arrives.
        page = 1
        adapter.clear()
        loadEpisodes()
    }
}
