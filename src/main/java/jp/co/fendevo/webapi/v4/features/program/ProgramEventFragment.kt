/*
 * Shows a paged list of one event's episodes in a RecyclerView, loaded through
 * ProgramDetailViewModel. reload starts again at page 1. requestEvents marks loading, appends a
 * PlaceholderItem as the last row and asks the view model for the page. The observed result
 * reaches renderEpisode or handleFailure, and both remove that trailing row. Scrolling to the end
 * requests the next page unless a load is pending or the end was reached. onCreate must set
 * viewModel before onViewCreated calls reload.
 */
package jp.co.fendevo.webapi.v4.features.program

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import app.params.EpisodeListEventParam
import app.ui.ScreenTrackingFragment
import app.ui.items.CountItem
import app.ui.items.EpisodeItem2
import app.ui.items.PlaceholderItem
import app.ui.items.SpacerItem3
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.media3.exoplayer.offline.Download
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeNonNull
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showError
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEventEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class ProgramEventFragment : ScreenTrackingFragment() {

    /**
     * Rows in order: a CountItem on page 1, episode rows, then a PlaceholderItem while a request
     * is pending or a SpacerItem3 once paging ends.
     */
    private val adapter = ItemAdapter<IItem<*>>()

    private lateinit var viewModel: ProgramDetailViewModel

    /**
     * loading and endReached gate the scroll listener, and page is 1-based.
     */
    private var loading = false
    private var endReached = false
    private var page = 1

    /**
     * Holds 0 until onViewCreated parses the EVENT_ID argument.
     */
    private var eventId: Int = 0

    override fun getLayoutResId(): Int = R.layout.fragment_program_event

    /**
     * Rebinds every row so episode items can show the new download state.
     */
    override fun onDownloadUpdated(download: Download) {
        findView<RecyclerView>(R.id.movie_list)?.adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        reload()
        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectProgramEvent(this)
        val programViewModelFactory = viewModelFactory
        val vm = ViewModelProvider(this, programViewModelFactory)
            .get(ProgramDetailViewModel::class.java)
        // Both observers use this fragment as lifecycle owner, so results arrive on the main
        // thread and go to renderEpisode or handleFailure.
        observeNonNull(this, vm.episodeListEvent) { entity -> this.renderEpisode(entity) }
        observeFailure(this, vm.failureEvent) { failure -> this.handleFailure(failure) }
        this.viewModel = vm
    }

    override fun onResume() {
        super.onResume()
        findView<RecyclerView>(R.id.movie_list)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityContext.setSupportActionBar(findView<Toolbar>(R.id.toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_title_arrow_back)
        findView<Toolbar>(R.id.toolbar)?.title = arguments?.getString(EVENT_TITLE)
        // The EVENT_ID argument is stored as a string and must parse as an Int before
        // requestEvents sends it.
        eventId = arguments?.getString(EVENT_ID)!!.toInt()
        setupAdapter()
        addScrollListener()
        reload()
    }

    private fun addScrollListener() {
        findView<RecyclerView>(R.id.movie_list)?.let {
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    val visibleItemCount = layoutManager?.childCount
                    val totalItemCount = layoutManager?.itemCount
                    val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()
                    if (!loading && !endReached) {
                        // load the next page once the end of the list is visible
                        val isLayoutEnd = visibleItemCount!! + firstVisibleItemPosition!! >= totalItemCount!!

                        if (isLayoutEnd) {
                            // Increments page before requesting, so the request carries the new
                            // page number.
                            page += 1
                            requestEvents()
                        }
                    }
                }
            })
        }
    }

    private fun setupAdapter() {
        findView<RecyclerView>(R.id.movie_list)?.let {
            val fastAdapter: FastAdapter<IItem<*>> = FastAdapter.with(adapter)

            fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {

                // One timestamp is shared by every row, so the 1.5 second window covers taps
                // anywhere in the list.
                private var lastClickTime : Long = 0

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                // For episode holders only image_layout and download_button get the listener.
                // Other holders fall back to onBind's itemView.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return when (viewHolder) {
                        is EpisodeItem2.EpisodeHolder -> {
                            listOf(
                                viewHolder.itemView.findViewById(R.id.image_layout),
                                viewHolder.itemView.findViewById(R.id.download_button)
                            )
                        }
                        else -> super.onBindMany(viewHolder)
                    }
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                    // ignore repeated taps within 1.5 seconds
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                        return
                    }
                    // The timestamp is updated before the item type is checked, so a tap on a
                    // non-episode row also starts the window.
                    lastClickTime = SystemClock.elapsedRealtime()
                    when (item) {
                        is EpisodeItem2 -> {
                            when (v.id) {
                                R.id.image_layout -> {
                                    navigator.playEpisode(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    )
                                }
                                R.id.download_button -> {
                                    // The callback shows the saved-video message.
                                    getAndroidApplication().downloadUtil.startDownload(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    ) { showMessage(getString(R.string.mypage_saved_video_messsage)) }
                                }
                            }
                        }
                    }
                }
            })
            it.adapter = fastAdapter
        }
    }

    private fun renderEpisode(entity: EpisodeListEventEntity) {
        // Removes the trailing PlaceholderItem added by requestEvents, which relies on it still
        // being the last row.
        if (adapter.adapterItemCount > 0) {
            adapter.remove(adapter.adapterItems.size - 1)
        }
        // The count header is added only for the first page, after reload has cleared the list, so
        // it stays at position 0.
        if (page == 1) {
            adapter.add(CountItem(entity.totalCount))
        }
        // A null or empty page ends paging. A full final page keeps paging on, so one more request
        // returns empty and then sets endReached.
        endReached = entity.episodes.isNullOrEmpty()
        entity.episodes?.let { episodes ->
            adapter.add(episodes.map {
                EpisodeItem2(it, false)
            })
        }
        // Clears loading only after the rows are added, so the scroll listener cannot request
        // twice for the same page.
        loading = false
        if (endReached) {
            adapter.add(SpacerItem3())
        }
        updateEmptyView()
    }

    private fun requestEvents() {
        loading = true
        // The placeholder is always the last row and is what renderEpisode and handleFailure
        // remove.
        adapter.add(PlaceholderItem())
        viewModel.loadEpisodeListEvent(
            EpisodeListEventParam(
                "premium_special_event",
                eventId,
                page = page
            )
        )
    }

    private fun reload() {
        page = 1
        // After clearing, the placeholder is the only row, which handleFailure uses to detect a
        // failed first page.
        adapter.clear()
        requestEvents()
    }

    private fun handleFailure(failure: Failure) {
        // One row or fewer means only the placeholder exists, so the first page failed: the list
        // is hidden and the error shown. Otherwise loaded rows stay, the placeholder becomes a
        // spacer and paging stops.
        if (adapter.adapterItems.size <= 1) {
            adapter.clear()
            failure.showError(activityContext)
            findView<RecyclerView>(R.id.movie_list)?.let {
                it.hide()
            }
            findViewOrNull(R.id.empty_layout)?.setInvisibleIf()
            updateEmptyView()
        } else {
            loading = false
            endReached = true
            adapter.remove(adapter.adapterItems.size - 1)
            adapter.add(SpacerItem3())
        }
    }

    /** Shows the empty layout while the list holds no rows. */
    private fun updateEmptyView() {
        findViewOrNull(R.id.empty_layout)?.setInvisibleIf(adapter.adapterItems.isNotEmpty())
    }

    companion object {
        /**
         * Both argument values are read as strings.
         */
        const val EVENT_ID = "EVENT_ID"
        const val EVENT_TITLE = "EVENT_TITLE"
    }
}
