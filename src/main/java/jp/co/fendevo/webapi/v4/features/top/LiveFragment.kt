/*
 * Shows a list of live programs that a view model loads and reloads every five minutes on a
 * java.util.Timer. onCreate routes the view model's program data to renderPrograms and its
 * failures to an error dialog. onViewCreated attaches the RecyclerView adapter, then either
 * renders data the view model already holds or shows progress and starts polling. renderPrograms
 * builds a phone layout or a tablet layout and replaces the whole item list. The timer is
 * cancelled in onPause and onDestroyView and is recreated in onResume and onRefresh. Taps are
 * debounced and passed to TopListActivity.openLiveProgram.
 */
package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.ui.BaseFragment
import app.ui.items.BlankItem
import app.ui.items.EpisodeGridItem
import app.ui.items.HeaderItem3
import app.ui.items.LiveEpisodeCardItem
import app.ui.items.LiveEpisodeItem
import app.ui.items.LiveEpisodeItem2
import app.ui.items.SpacerItem2
import app.ui.items.SpacerItem3
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.core.model.LiveProgramEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity
import java.util.Timer
import java.util.TimerTask

class LiveFragment : BaseFragment() {

    override fun getLayoutResId(): Int =
        R.layout.f_base_list

    // ================== Owner dependencies ==================
    private val itemAdapter = ItemAdapter<IItem<*>>()
    /**
     * Assigned in onCreate, and the polling task reads it, so restartPolling must not run before
     * onCreate.
     */
    private lateinit var liveViewModel: TopListViewModel

    // ================== State ==================
    private var refreshTimer: Timer = Timer()

    override fun onRefresh() {
        // Polling restarts with zero delay, so a pull-to-refresh fetches at once and the
        // five-minute period counts from this moment.
        restartPolling()
        super.onRefresh()
    }

    // ================== Lifecycle ==================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectLive(this)
        // The view model is scoped to this fragment, so data it already holds survives view
        // recreation and onViewCreated can render it straight away.
        liveViewModel = ViewModelProvider(this, viewModelFactory)[TopListViewModel::class.java].apply {
            observe(liveProgramData, ::renderPrograms)
            observeFailure(failureEvent, ::handleFailure)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops background fetches while the screen is not in front; onResume starts them again.
        refreshTimer.cancel()
    }

    override fun onDestroyView() {
        // Calling cancel on a Timer that is already cancelled has no effect, so cancelling again
        // after onPause is harmless.
        refreshTimer.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // The new timer fires immediately, so returning to the screen always triggers a fetch.
        restartPolling()

        logEvent("view_home_live_list")
        sendNamedEvent(
            "top_menu_live",
            "ライブ一覧画面"
        )
        // Rebinds every row with the current items; nothing happens if the view or the adapter is
        // absent.
        findFragmentView<RecyclerView>(R.id.f_base_recycler_view)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()

        // When cached data exists it is rendered without a spinner; otherwise progress stays
        // visible until renderPrograms or handleFailure hides it.
        liveViewModel.liveProgramData.value?.let { renderPrograms(it) }
            ?: run {
                showProgress()
                restartPolling()
            }
    }

    // ================== Failure Handling ==================
    private fun handleFailure(failure: Failure?) {
        // Hiding progress here keeps the spinner from staying up after a failed load.
        failure.showErrorDialog(this)
        hideProgress()
    }

    // ================== UI Setup ==================
    private fun setupRecyclerView() {
        // If the RecyclerView is not found, no adapter is attached and itemAdapter.set has nothing
        // to display.
        findFragmentView<RecyclerView>(R.id.f_base_recycler_view)?.let { rv ->
            val fastAdapter = FastAdapter.with(itemAdapter).apply {
                addEventHook(object : ClickEventHook<IItem<*>>() {
                    override fun onClick(
                        v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>
                    ) {
                        // elapsedRealtime is monotonic. Example: taps at 10,000 and 11,200 ms
                        // differ by 1,200, so the second tap is dropped. lastClickTime stays at
                        // 10,000, so a tap at 11,600 is accepted.
                        val now = SystemClock.elapsedRealtime()
                        if (now - lastClickTime < 1500) return
                        lastClickTime = now

                        // Single-episode item
                        if (item is LiveEpisodeItem) {
                            (activityContext as? TopListActivity)
                                ?.openLiveProgram(item.liveProgram.liveProgramId.toString(), item.liveProgram.liveRegularProgramId)
                        }

                        // Paired items: click on the left or right card
                        if (item is LiveEpisodeItem2) {
                            // The tapped card's view id picks the episode. Index 0 always exists
                            // for a pair, but the right slot may be empty when the list length is
                            // odd.
                            when (v.id) {
                                R.id.live_program_left_card -> (activityContext as? TopListActivity)?.openLiveProgram(
                                    item.episodes[0].liveProgramId.toString(), item.episodes[0].liveRegularProgramId
                                )
                                R.id.live_program_right_card -> {
                                    val right = item.episodes.getOrNull(1)
                                    // If the right episode or its id is null, the tap does
                                    // nothing.
                                    right?.liveProgramId?.toInt()?.let {
                                        (activityContext as? TopListActivity)?.openLiveProgram(it.toString(), right.liveRegularProgramId)
                                    }
                                }
                            }
                        }

                        // Program cards
                        if (item is LiveEpisodeCardItem) {
                            (activityContext as? TopListActivity)
                                ?.openLiveProgram(item.liveProgram.liveProgramId.toString(), item.liveProgram.liveRegularProgramId)
                        }
                    }

                    // Returning both card views makes the hook listen on each card separately,
                    // which is why onClick can tell them apart by v.id. Other holders use the
                    // default behaviour.
                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                        return if (viewHolder is LiveEpisodeItem2.LiveEpisodeViewHolder) {
                            listOf(
                                viewHolder.itemView.findViewById(R.id.live_program_left_card),
                                viewHolder.itemView.findViewById(R.id.live_program_right_card)
                            )
                        } else super.onBindMany(viewHolder)
                    }

                    // debounce for taps
                    private var lastClickTime = 0L
                    // For single-view items the hook is bound to the whole row.
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View = viewHolder.itemView
                })
            }

            rv.adapter = fastAdapter
        }
    }

    /** Passes the episode's program ids to the host TopListActivity. */
    private fun openEpisode(episode: LiveProgramDetailEntity.LiveEpisode) {
        (activityContext as? TopListActivity)
            ?.openLiveProgram(episode.liveProgramId.toString(), episode.liveRegularProgramId)
    }

    // ================== render ==================
    private fun renderPrograms(liveProgramEntity: LiveProgramEntity) {
        // Both branches finish by replacing the entire adapter list, so earlier rows never linger.
        if (activityContext.isTablet()) {
            buildGroupedItems(liveProgramEntity)
        } else {
            buildRowItems(liveProgramEntity)
        }
        hideProgress()
    }

    /** Non-tablet layout: one item per episode, then a card for every program. */
    private fun buildRowItems(liveProgramEntity: LiveProgramEntity) {

        val rowItems = mutableListOf<IItem<*>>()

        // The !! throws if programs is null. Status 3 fills the section under the
        // program_modal_on_the_air header.
        val liveNow = liveProgramEntity.programs!!.filter { it.liveStatus == 3 }
        if (liveNow.isNotEmpty()) {
            rowItems += HeaderItem3(getString(R.string.program_modal_on_the_air))
            liveNow.forEach { rowItems += LiveEpisodeItem(it) }
            rowItems += BlankItem()
        } else {
            // With nothing in this section, a spacer takes the header's place so the layout keeps
            // its top gap.
            rowItems += SpacerItem2()
            rowItems += BlankItem()
        }

        // Status 4 fills a second section, which is omitted entirely when empty.
        val readyUp = liveProgramEntity.programs!!.filter { it.liveStatus == 4 }
        if (readyUp.isNotEmpty()) {
            rowItems += HeaderItem3(getString(R.string.program_modal_readying))
            readyUp.forEach { rowItems += LiveEpisodeItem(it) }
            rowItems += BlankItem()
        }

        if (!liveProgramEntity.programs.isNullOrEmpty()) {
            rowItems += HeaderItem3(getString(R.string.program_modal_universal))
        }
        // Every program gets a card whatever its status, so episodes from the sections above
        // appear here again.
        rowItems += liveProgramEntity.programs!!.map { LiveEpisodeCardItem(it) }

        rowItems += SpacerItem3()

        itemAdapter.set(rowItems)
    }


    /** Tablet layout: episodes grouped into rows of two or three. */
    private fun buildGroupedItems(liveProgramEntity: LiveProgramEntity) {
        val groupedItems = mutableListOf<IItem<*>>()

        val liveNow = liveProgramEntity.programs!!.filter { it.liveStatus == 3 }
        if (liveNow.isNotEmpty()) {
            groupedItems += HeaderItem3(getString(R.string.program_modal_on_the_air))

            // groupBy keeps encounter order. Example: five episodes have indexes 0–4, giving keys
            // 0,0,1,1,2 and rows [a,b],[c,d],[e], so the last row can hold one.
            liveNow
                .withIndex()
                .groupBy { it.index / 2 }
                .map { it.value.map { idx -> idx.value } }
                .forEach {
                    // Taps inside grid items go through openEpisode, not through the debounced
                    // click hook.
                    groupedItems += EpisodeGridItem(it, 2) { episode -> openEpisode(episode) }
                }
            groupedItems += BlankItem()
        } else {
            groupedItems += SpacerItem2()
            groupedItems += BlankItem()
        }

        val readyUp = liveProgramEntity.programs!!.filter { it.liveStatus == 4 }
        if (readyUp.isNotEmpty()) {
            groupedItems += HeaderItem3(getString(R.string.program_modal_readying))

            // Example: seven episodes split into rows of 3, 3 and 1.
            readyUp
                .withIndex()
                .groupBy { it.index / 3 }
                .map { it.value.map { idx -> idx.value } }
                .forEach {
                    groupedItems += EpisodeGridItem(it, 3) { episode -> openEpisode(episode) }
                }

            groupedItems += BlankItem()
        }

        if (!liveProgramEntity.programs.isNullOrEmpty()) {
            groupedItems += HeaderItem3(getString(R.string.program_modal_universal))
        }
        // Pairs every program into LiveEpisodeItem2, which is what the left/right card handling in
        // the click hook expects.
        liveProgramEntity.programs!!
            .withIndex()
            .groupBy { it.index / 2 }
            .map { it.value.map { idx -> idx.value } }
            .forEach { groupedItems += LiveEpisodeItem2(it) }

        groupedItems += SpacerItem3()

        itemAdapter.set(groupedItems)
    }

    // ================== Polling ==================
    private fun restartPolling() {
        // Cancelling first keeps only one polling timer alive at a time.
        refreshTimer.cancel()
        refreshTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // The task runs on the Timer's background thread, not on the main thread.
                    liveViewModel.refreshLivePrograms()
                }
            }, /* delay = */ 0L, /* period = */ 60_000L * 5)
        }
    }

    companion object
}
