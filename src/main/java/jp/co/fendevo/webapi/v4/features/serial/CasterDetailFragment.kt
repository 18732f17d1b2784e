/*
 * Shows a caster's detail screen as one RecyclerView list built from a CasterDetailEntity, with
 * rows that follow, play, download and navigate. onCreate subscribes to the SerialViewModel's
 * detail, follow-status and failure streams, and onViewCreated builds the adapter, resets paging
 * and refreshes. loadPage asks the view model for a page, and the result is delivered to
 * renderData through the observed detail data. The shared ItemAdapter lives as long as the
 * fragment, while the FastAdapter and paging listener are recreated with each view. A follow needs
 * a login, so a follow made while logged out is repeated from onResume after the login screen.
 */
package jp.co.fendevo.webapi.v4.features.serial

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.scroll.EndlessRecyclerOnScrollListener
import androidx.media3.exoplayer.offline.Download
import app.ui.items.CasterItem
import app.ui.items.EpisodeItem2 as EpisodeItem
import app.ui.items.SpacerItem2 as FooterSpacerItem
import app.ui.items.SerialTitleItem
import app.ui.items.SpacerItem
import app.ui.items.ThumbnailItem
import app.ui.items.TitleItem
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeLiveData
import jp.co.fendevo.webapi.v4.core.extension.runDelayed
import jp.co.fendevo.webapi.v4.core.extension.sendEventWithParams
import jp.co.fendevo.webapi.v4.core.extension.setVisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.showStatusDialog
import jp.co.fendevo.webapi.v4.core.model.CasterDetailEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.params.CasterDetailParam
import app.ui.ScreenTrackingFragment

class CasterDetailFragment : ScreenTrackingFragment() {

    /**
     * Passes the page number that EndlessRecyclerOnScrollListener computes, as scrolling nears the
     * list's end, straight to loadPage.
     */
    class PagingListener(
        private val fragment: CasterDetailFragment,
        layoutManager: RecyclerView.LayoutManager,
    ) : EndlessRecyclerOnScrollListener(layoutManager) {
        override fun onLoadMore(page: Int) {
            fragment.loadPage(page)
        }
    }

    override fun getLayoutResId() = 2131558516

    private lateinit var viewModel: SerialViewModel
    /**
     * Set when a follow tap had to go to login first; onResume checks it to send that follow once
     * the user is logged in.
     */
    private var pendingLoad = false

    /**
     * Lazy, so the RecyclerView and its layout manager are looked up only on first use;
     * pagingListener must not be read before that view has a layout manager, because of the
     * non-null assertion.
     */
    private fun createPagingListener() = lazy {
        PagingListener(
            this,
            findFragmentView<RecyclerView>(2131362734)?.layoutManager!!
        )
    }
    /**
     * Replaced in onViewCreated so that each new view gets a listener bound to its own layout
     * manager.
     */
    private var pagingListenerHolder = createPagingListener()
    private val pagingListener get() = pagingListenerHolder.value

    /**
     * Lets the analytics events in renderData fire only for the first data delivered to this
     * fragment instance.
     */
    private var isFirstRender = true
    private var titleScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * True until scheduleScrollListener has attached pagingListener to the current view; set again
     * for each new view.
     */
    private var scrollListenerPending = true
    /**
     * Last rendered caster name, kept so the follow repeated from onResume can send it.
     */
    private var casterName = ""
    val topListActivity: TopListActivity by lazy {
        (activityContext as TopListActivity)
    }
    /**
     * Kept across view recreation; each FastAdapter built in setupRecyclerView wraps this same
     * instance, so items reappear without a reload.
     */
    private val itemAdapter = ItemAdapter<IItem<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectCasterDetail(this)

        // Observers are registered before any view exists, so renderData, updateFollow and
        // handleFailure look views up only when data arrives.
        val vm = ViewModelProvider(this, viewModelFactory).get(SerialViewModel::class.java)
        observeLiveData(vm.casterDetailData) { data ->
            renderData(data)
        }
        observeLiveData(vm.followStatus) { follow ->
            updateFollow(follow ?: 0)
        }

        observeFailure(vm.failureEvent) { failure ->
            handleFailure(failure)
        }
        viewModel = vm
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row on each resume so they are redrawn from current item state.
        findFragmentView<RecyclerView>(2131362734)?.adapter?.notifyDataSetChanged()

        // Completes a follow interrupted by the login redirect; the flag is cleared first so the
        // follow runs once.
        if (pendingLoad && isLoggedIn()) {
            pendingLoad = false
            requestFollowStatus(casterName)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        pagingListenerHolder = createPagingListener()
        scrollListenerPending = true
        // The paging listener is attached after a delay rather than here, and the refresh is
        // started only after the adapter is in place.
        scheduleScrollListener()
        onRefresh()
    }

    /**
     * Any download change rebinds all rows, not only the affected episode.
     */
    override fun onDownloadUpdated(download: Download) {
        findFragmentView<RecyclerView>(2131362734)?.adapter?.notifyDataSetChanged()
    }

    // Restarts paging from the first page before reloading
    override fun onRefresh() {
        pagingListener.resetPageCount(1)
        super.onRefresh()
    }

    /**
     * Posts a follow of type caster for the id in the fragment arguments; when logged out it marks
     * pendingLoad and opens login instead, so onResume can repeat the call.
     */
    private fun requestFollowStatus(name: String) {
        if (!isLoggedIn()) {
            pendingLoad = true
            navigator.toLogin(activityContext)
            return
        }
        showProgress()
        viewModel.postFollow(
            type = "caster",
            id = requireArguments().getInt("CASTER_ID_DATA"),
            name = name
        ) {
            // Hides the progress shown above, then reports the returned status and availability in
            // a dialog.
            hideProgress()
            activityContext.showStatusDialog(it.status, it.available, navigator)
        }
    }

    /**
     * Shows the error and swaps the list for the other view, the reverse of the visibility calls
     * loadPage makes before a request.
     */
    private fun handleFailure(failure: Failure) {
        failure.showErrorDialog(this)
        findFragmentView<RecyclerView?>(2131362734)?.hide()
        findFragmentChildView<View?>(2131362115)?.setVisibleIf()
        hideProgress()
    }

    private fun setupRecyclerView() {
        val toolbar = findFragmentView<Toolbar>(2131363006)
        setToolbar(toolbar)

        val recyclerView: RecyclerView? = findFragmentView<RecyclerView>(2131362734)
        recyclerView?.apply {
            val fastAdapter: FastAdapter<IItem<*>> = FastAdapter.with(itemAdapter)
            fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>() {

                private var lastClickTime = 0L

                override fun onBind(viewHolder: RecyclerView.ViewHolder): android.view.View {
                    return viewHolder.itemView
                }

                // Besides the whole row from onBind, caster rows add one child view and episode
                // rows add two, so onClick can tell them apart by view id.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<android.view.View>? {
                    return if (viewHolder is CasterItem.CasterItemHolder) {
                        listOf(viewHolder.itemView.findViewById<View>(2131362238))
                    } else if (viewHolder is EpisodeItem.EpisodeHolder) {
                        listOf(viewHolder.itemView.findViewById<View>(2131362132),
                            viewHolder.itemView.findViewById<View>(2131362083),)
                    } else {
                        super.onBindMany(viewHolder)
                    }
                }

                override fun onClick(
                    v: android.view.View,
                    position: Int,
                    fastAdapter: FastAdapter<IItem<*>>,
                    item: IItem<*>,
                ) {
                    // One window shared by all rows: a click within 1500 ms of the last accepted
                    // one is dropped. For example, if the last click was at 10000 ms, a click at
                    // 11200 ms gives 1200 < 1500 and is ignored, while one at 11600 ms passes.
                    val currentTimeMillis = SystemClock.elapsedRealtime()
                    if (currentTimeMillis - lastClickTime < 1500) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()

                    // Caster rows react only to their child view, not to a tap on the whole row.
                    if (item is CasterItem && v.id == 2131362238) {
                        requestFollowStatus(item.data.name)
                    }

                    // Thumbnail and serial-title rows act on any bound view, including the row
                    // itself.
                    if (item is ThumbnailItem) {
                        topListActivity.openProgram(item.itemId, item.programName)
                    }

                    if (item is SerialTitleItem) {
                        val navController =
                            findFragmentChildView<View>(2131362734)?.findNavController()
                        navController?.navigate(
                            2131362581,
                            bundleOf(
                                "SERIAL_ID_DATA" to item.data.serializeId
                            )
                        )
                    }

                    // Episode rows ignore taps on the row itself and act only on their two child
                    // views. One plays the episode and the other starts a download, and both first
                    // convert it with EpisodeView.
                    if (item is EpisodeItem) {
                        when (v.id) {
                            2131362132 -> {
                                val episode = EpisodeView().bindEpisodeDetail(item.episode)
                                navigator.playEpisode(activityContext, episode)
                            }

                            2131362083 -> {
                                val episode = EpisodeView().bindEpisodeDetail(item.episode)
                                getAndroidApplication().downloadUtil
                                    .startDownload(activityContext, episode) {
                                        showMessage(getString(2132017307))
                                    }
                            }
                        }
                    }
                }
            })
            adapter = fastAdapter
        }
    }

    private fun renderData(caster: CasterDetailEntity) {
        // The detail-view analytics run once per fragment instance; when casterDetail is null,
        // toString turns the id and name into the text "null".
        if (isFirstRender) {
            isFirstRender = false

            val bundle = Bundle()
            bundle.putString("author_id", caster.casterDetail?.casterId.toString())
            bundle.putString("author_name", caster.casterDetail?.name.toString())
            logEventWithBundle("view_author_detail", bundle)

            sendEventWithParams(
                "author_detail",
                "キャスター/解説者の詳細",
                mapOf(
                    "author_id" to caster.casterDetail?.casterId.toString(),
                    "author_name" to caster.casterDetail?.name.toString()
                )
            )
        }

        // Offset counted by this listener only; it starts from zero each time data is rendered.
        var scrolledY = 0

        // Removes the listener added by the previous render so that title listeners do not pile
        // up.
        titleScrollListener?.let { findFragmentView<RecyclerView>(2131362734)?.removeOnScrollListener(it) }
        titleScrollListener = object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolledY += dy
                val layoutManager = recyclerView.layoutManager
                val firstVisibleItemPosition =
                    (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // The toolbar shows the caster name once the first row is scrolled off or moved
                // past 100 px. At position 0 with 80 px it keeps the default title, while position
                // 0 with 120 px, or position 1, shows the name.
                if ((firstVisibleItemPosition == 0 && scrolledY > 100) || firstVisibleItemPosition > 0) {
                    activityContext.supportActionBar?.title =
                        caster.casterDetail?.name
                } else {
                    activityContext.supportActionBar?.title =
                        getString(2132017203)
                }
            }
        }
        findFragmentView<RecyclerView>(2131362734)?.addOnScrollListener(titleScrollListener!!)

        // set replaces the whole list, so every delivered page rebuilds it from the entity rather
        // than appending.
        itemAdapter.set(
            mutableListOf<IItem<*>>().apply {
                caster.casterDetail?.let {
                    add(CasterItem(it))
                }

                casterName = caster.casterDetail?.name.toString()

                // Each section title is added only when its list has entries.
                if (caster?.casterDetail?.programs.isNullOrEmpty().not()) {
                    add(TitleItem(caster.casterDetail?.programsTitle))
                }
                addAll(caster.casterDetail?.programs?.map {
                    ThumbnailItem(
                        it.programId,
                        it.programName.toString(),
                        it.header,
                        it.logoUrlMain,
                        true
                    )
                }.orEmpty())

                if (caster?.casterDetail?.serializations.isNullOrEmpty().not()) {
                    add(TitleItem(caster.casterDetail?.serializationsTitle))
                }
                caster?.casterDetail?.serializations?.forEachIndexed { index, it ->
                    add(SerialTitleItem(it))
                    val listOfEpisodes = it.listEpisode
                    addAll(listOfEpisodes.map {
                        EpisodeItem(it)
                    })
                    // Spacers go only between serializations: with three, spacers follow indices 0
                    // and 1 but not 2.
                    if (index != caster.casterDetail?.serializations?.size?.minus(1)) {
                        add(SpacerItem())
                    }
                }
                if (caster?.casterDetail?.episodeList.isNullOrEmpty().not()) {
                    add(TitleItem(caster.casterDetail?.listEpisodeTitle))
                }
                addAll(caster.casterDetail?.episodeList?.map { EpisodeItem(it) }.orEmpty())
            }
                .also {
                    // The footer spacer is appended only when at least one item was built.
                    if (it.isNotEmpty()) {
                        it.add(FooterSpacerItem())
                    }
                }
        )
        hideProgress()
    }

    /**
     * Shows progress and the list, then requests the given page; the answer returns through the
     * casterDetailData observer to renderData.
     */
    private fun loadPage(page: Int) {
        showProgress()
        findFragmentChildView<View>(2131362115)?.hide()
        findFragmentView<RecyclerView>(2131362734)?.setVisibleIf()
        viewModel.getCasterDetail(
            CasterDetailParam(
                id = requireArguments().getInt("CASTER_ID_DATA"),
                page = page
            )
        )
    }

    private fun scheduleScrollListener() {
        // After 500 ms, attaches pagingListener once for this view; if the RecyclerView is not
        // found, the flag stays set and nothing here schedules another try.
        runDelayed({
            if (scrollListenerPending) {
                val rv: RecyclerView? = findFragmentView<RecyclerView>(2131362734)
                if (rv != null) {
                    rv.addOnScrollListener(pagingListener)
                    scrollListenerPending = false
                }
            }
        }, 500L)
    }

    private fun updateFollow(follow: Int) {
        // Only position 0 is checked, where renderData places the CasterItem; the list must
        // already hold at least one item.
        val item = itemAdapter.adapterItems.get(0)
        if (item is CasterItem) {
            item.data.follow = follow
            findFragmentView<RecyclerView?>(2131362734)?.adapter?.notifyItemChanged(0)
        }
        hideProgress()
    }

    companion object
}
