/*
 * Shows one serial's detail screen: a banner header with a follow button, then a paged episode
 * list, all held in one FastAdapter item list. onViewCreated sets up the toolbar, the click hooks
 * and the scroll listener, then either re-renders page-1 data already held by the view model or
 * calls fetchEpisodes. fetchEpisodes sends serialId, sortOrder and page to the view model, and the
 * observed result comes back through renderSerialDetail. That method builds the header on page 1
 * and otherwise only appends episodes. The fields page, isLoading and isEndReached are shared with
 * the scroll listeners, and every reset sets page to 1 and clears the adapter before fetching.
 */
package jp.co.fendevo.webapi.v4.features.serial

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ScreenTrackingFragment
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import androidx.media3.exoplayer.offline.Download
import jp.co.fendevo.webapi.v4.core.exception.Failure
import app.ui.items.CasterChipsItem
import app.ui.items.EpisodeItem2
import app.ui.items.EpisodeListItem
import app.ui.items.LabelItem
import app.ui.items.SortCountItem
import app.ui.items.SpacerItem3
import app.ui.items.TextItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.failure
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.getScreenWidth
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.logFirebaseEvent
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.logScreenView
import jp.co.fendevo.webapi.v4.core.extension.notifyDownloadChanged
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.setFollowDrawable
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.showFollowSnackbar
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.SerialDetailEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.params.SerialParam

class SerialDetailFragment : ScreenTrackingFragment() {

    private lateinit var viewModel: SerialViewModel

    private var serialId: Int = 0
    /**
     * One-based page number sent with each request; the scroll listeners increment it and every
     * reset puts it back to 1.
     */
    private var page: Int = 1
    /**
     * Either "desc" or "asc"; the sort item in the header shows the opposite order, which is the
     * one a click switches to.
     */
    private var sortOrder: String = "desc"

    /**
     * Set by fetchEpisodes and cleared by renderSerialDetail or handleFailure, so the scroll
     * listeners do not ask for another page while one is in flight.
     */
    private var isLoading = false
    /**
     * Set from the page arithmetic in appendEpisodes, or forced true after a failure once items
     * exist; while true, scrolling loads nothing.
     */
    private var isEndReached = false

    /**
     * Keeps the analytics calls in renderSerialDetail to the first page-1 render of this fragment
     * instance.
     */
    private var isFirstLoad = true

    /**
     * Holds the header items followed by the episode items, in one list.
     */
    private val itemAdapter = ItemAdapter<IItem<*>>()

    companion object {}

    /**
     * Tablets get a layout whose list sits inside a NestedScrollView with id scrollView, which the
     * tablet branch of setupScrollListener depends on.
     */
    override fun getLayoutResId(): Int = if (isTablet(activityContext)) {
        R.layout.fragment_tab_various_episode_new_list
    } else {
        R.layout.fragment_tab_various_episode_detail_update
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before viewModelFactory is read on the next line.
        appComponent.injectSerialDetail(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[SerialViewModel::class.java]

        // Results go to renderSerialDetail, follow changes go to updateFollow, and errors go to
        // handleFailure.
        observe(viewModel.serialDetailData, ::renderSerialDetail)
        observe(viewModel.followStatus, ::updateFollow)
        failure(viewModel.failureEvent, ::handleFailure)
    }

    /**
     * Each download update asks the list to refresh its download state.
     */
    override fun onDownloadUpdated(download: Download) {
        activityContext.notifyDownloadChanged(findView<RecyclerView>(R.id.rv))
    }

    /**
     * Same reset as a sort change: return to page 1, drop every item, and fetch again, which
     * rebuilds the header.
     */
    override fun onRefresh() {
        page = 1
        itemAdapter.clear()
        fetchEpisodes()
        super.onRefresh()
    }

    /**
     * Used by the tablet EpisodeListItem callback; true starts a download and shows a message once
     * it has started, and false plays the episode.
     */
    private fun openEpisode(episode: EpisodeDetail, download: Boolean) {
        if (download) {
            getAndroidApplication().downloadUtil.startDownload(
                activityContext,
                EpisodeView().bindEpisodeDetail(episode)
            ) { showMessage(getString(R.string.msg_download_started)) }
        } else {
            navigator.playEpisode(
                activityContext,
                EpisodeView().bindEpisodeDetail(episode),
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup Toolbar
        activityContext.setSupportActionBar(findView<Toolbar>(R.id.toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_back)
        findView<Toolbar>(R.id.toolbar)?.title = ""
        findView<CollapsingToolbarLayout>(R.id.toolbarLayout)?.title = ""

        setupAdapter()
        setupScrollListener()

        // Clearing here keeps a re-render of cached data from stacking a second header on items
        // left from an earlier view.
        page = 1
        itemAdapter.clear()
        // The arguments bundle must be present; getInt yields 0 if the key is absent.
        serialId = arguments?.getInt("SERIAL_ID_DATA")!!

        val cachedData = viewModel.serialDetailData.value
        // The view model can outlive the view, so page-1 data it already holds is drawn again
        // without a new request; any other page triggers a fresh fetch from page 1.
        if (cachedData != null && cachedData.page == 1) {
            renderSerialDetail(cachedData)
        } else {
            fetchEpisodes()
        }
    }

    private fun setupAdapter() {
        findView<TextView>(R.id.btnFollow)?.setOnClickListener {
            if (!this.isLoggedIn()) {
                // Remembers the tap so that onResume repeats it once the user returns logged in.
                pendingFollowClick = true
                navigator.toLogin(activityContext)
                return@setOnClickListener
            }
            showProgress()
            viewModel.postFollow(
                "serial",
                serialId,
                findView<CollapsingToolbarLayout>(R.id.toolbarLayout)?.title.toString()
            ) { entity ->
                hideProgress()
                activityContext.showFollowSnackbar(entity.status, entity.available, navigator)
            }
        }

        findView<RecyclerView>(R.id.rv)?.let { r ->
            val f: FastAdapter<IItem<*>> = FastAdapter.with(itemAdapter)
            // One hook handles every row; its lastClickTime is shared, so a quick tap on any row
            // blocks taps on all the others.
            f.addEventHook(object : ClickEventHook<IItem<*>>() {
                private var lastClickTime: Long = 0
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View = viewHolder.itemView
                // Episode rows register their thumbnail and download button, while the base onBind
                // registers each row's whole item view; a tap on an episode row outside those two
                // ids matches no branch below.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    if (viewHolder is EpisodeItem2.EpisodeHolder) {
                        return listOf(viewHolder.itemView.findViewById(R.id.ivThumbnail), viewHolder.itemView.findViewById(R.id.btnDownload))
                    }
                    return super.onBindMany(viewHolder)
                }

                override fun onClick(v: View, pos: Int, f: FastAdapter<IItem<*>>, item: IItem<*>) {
                    // Only accepted taps update lastClickTime: a tap at 10,000 ms is taken, one at
                    // 11,000 ms is dropped, and one at 11,600 ms is taken.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return
                    lastClickTime = SystemClock.elapsedRealtime()

                    when (item) {
                        is EpisodeItem2 -> {
                            when (v.id) {
                                R.id.ivThumbnail -> {
                                    navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                                }
                                R.id.btnDownload -> {
                                    getAndroidApplication().downloadUtil.startDownload(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    ) { showMessage(getString(R.string.msg_download_started)) }
                                }
                            }
                        }
                        is TextItem -> {
                            // The TextItem's text names the order to switch to, so a label reading
                            // "old" sets ascending; since page becomes 1, renderSerialDetail
                            // rebuilds the header with the new label.
                            if (item.text == getString(R.string.sort_old)) sortOrder = "asc"
                            else if (item.text == getString(R.string.sort_new)) sortOrder = "desc"
                            page = 1
                            itemAdapter.clear()
                            fetchEpisodes()
                        }
                    }
                }
            })
            r.adapter = f
        }
    }

    /**
     * Tablets add the whole page as a single EpisodeListItem; phones add one EpisodeItem2 for each
     * episode.
     */
    private fun appendEpisodes(d: SerialDetailEntity) {
        if(isTablet(activityContext)){
            d.episodeDataList?.let { episodes ->
                itemAdapter.add(EpisodeListItem(episodes) { episode, d ->
                    openEpisode(episode, d == true)
                })
            }
        } else {
            d.episodeDataList?.let { episodes ->
                itemAdapter.add(episodes.map { EpisodeItem2(it) })
            }
        }

        // Last page when fewer than a full page of items remain from this page on
        val finalp = d.totalCount - d.limit * (d.page - 1) < d.limit
        // With totalCount 45 and limit 20, page 2 gives 25, which is not less than 20, and page 3
        // gives 5, which marks the end; with totalCount 40, the end is found only on page 3, where
        // 0 < 20.
        isEndReached = finalp
        if (finalp) {
            // A trailing spacer is added once the last page has arrived.
            itemAdapter.add(SpacerItem3())
        }
    }

    private fun renderSerialDetail(d: SerialDetailEntity) {
        isLoading = false
        hideProgress()

        // Pages after the first only add episodes; the header, toolbar and banner stay as they
        // are.
        if (page != 1) {
            appendEpisodes(d)
            return
        }

        // Undoes the empty state that handleFailure shows.
        findView<RecyclerView>(R.id.rv)?.visibility = View.VISIBLE
        findView(R.id.loNoVideo)?.setInvisibleIf(true)

        if(isFirstLoad){
            isFirstLoad = false
            val bundle = Bundle().apply {
                putString("series_id", serialId.toString())
                putString("series_title", d.bannerData?.title)
            }
            logFirebaseEvent("view_series_detail", bundle)
            logScreenView(
                "series_detail", "連載詳細画面",
                mapOf("series_id" to serialId.toString(), "series_title" to "${d.bannerData?.title}")
            )
        }

        findView<CollapsingToolbarLayout>(R.id.toolbarLayout)?.title = d.bannerData?.title
        findView<Toolbar>(R.id.toolbar)?.title = d.bannerData?.title
        findView<TextView>(R.id.tvTitle)?.text = d.bannerData?.title

        if (!d.bannerData?.thumbnailUrl.isNullOrEmpty()) {
            if(!isTablet(activityContext)){
                // 0.5625 is 9/16, which gives a 16:9 banner; a 1080-pixel-wide screen gets a
                // height of 607.
                findView<ImageView>(R.id.ivProgramPhoto)?.layoutParams = RelativeLayout.LayoutParams(
                    getScreenWidth(),
                    (getScreenWidth() * 0.5625f).toInt()
                )
            }
            findView<ImageView>(R.id.ivProgramPhoto)?.loadProgramImage(d.bannerData?.thumbnailUrl)
        } else {
            findView<ImageView>(R.id.ivProgramPhoto)?.hide()
        }

        // Only acts when banner data exists; updateFollow then reads the view model's follow
        // status.
        d.bannerData?.let { updateFollow(it.follow) }

        val headerItems = mutableListOf<IItem<*>>()
        // Tapping a caster chip navigates to casterDetailFragment with that caster's id.
        headerItems.add(CasterChipsItem(d.bannerData?.header, d.casters) { casterId ->
            findView<RecyclerView>(R.id.rv)?.let { view ->
                view.findNavController()?.navigate(R.id.casterDetailFragment, bundleOf("CASTER_ID_DATA" to casterId))
            }
        })

        // Phones show the total as a label plus an optional sort toggle; tablets combine the sort
        // text, whether sorting is allowed, and the total into one SortCountItem.
        if (!isTablet(activityContext)) {
            val totalText = String.format(getString(R.string.total_passthrough_list_format), d.totalCount)
            headerItems.add(LabelItem(totalText))
            if (d.sortAvailable == true) {
                val sortText = if (sortOrder == "desc") getString(R.string.sort_old)
                else getString(R.string.sort_new)
                headerItems.add(TextItem(sortText))
            }
        } else {
            val sortText = if (sortOrder == "desc") getString(R.string.sort_old)
            else getString(R.string.sort_new)
            val isSort = d.sortAvailable == true
            val totalText = String.format(getString(R.string.total_passthrough_list_format), d.totalCount)
            headerItems.add(SortCountItem(sortText, isSort, totalText))
        }

        itemAdapter.add(headerItems)
        appendEpisodes(d)
    }

    // The shown state is read from the view model; the argument itself is not used.
    private fun updateFollow(isFollowing: Int?) {
        // Nothing is drawn while followStatus is null, but the progress indicator is hidden in
        // either case.
        viewModel.followStatus.value?.let { findView<TextView>(R.id.btnFollow)?.setFollowDrawable(it) }
        hideProgress()
    }

    private fun handleFailure(f: Failure?) {
        // An empty list means nothing has loaded, so an error dialog and the empty layout are
        // shown; otherwise paging stops and the list is closed with a spacer.
        if (itemAdapter.adapterItems.size <= 0) {
            f.showErrorDialog(this)
            findView<RecyclerView>(R.id.rv)?.hide()
            findView(R.id.loNoVideo)?.setInvisibleIf(false)
            hideProgress()
        } else {
            isLoading = false
            isEndReached = true
            hideProgress()
            if(itemAdapter.adapterItems.isNotEmpty()) itemAdapter.add(SpacerItem3())
        }
    }

    /**
     * Tablets disable the RecyclerView's own scrolling and watch the outer NestedScrollView
     * instead, while phones watch the RecyclerView directly.
     */
    private fun setupScrollListener() {
        if(isTablet(activityContext)){
            findView<RecyclerView>(R.id.rv)?.isNestedScrollingEnabled = false
            findView<NestedScrollView>(R.id.scrollView)?.let { s ->
                 s.viewTreeObserver?.addOnScrollChangedListener {
                    s?: return@addOnScrollChangedListener
                     // A diff of 0 means the bottom is reached: a child bottom of 3000, height
                     // 1200 and scrollY 1800 gives 0.
                     val diff = (s.getChildAt(s.childCount - 1).bottom - (s.height + s.scrollY))
                    logInfoMessage("addOnScrollChangedListener:: diff==============$diff")
                    if (diff == 0 && !isLoading && !isEndReached) {
                        page++
                        fetchEpisodes()
                    }
                }
            }
        } else {
            findView<RecyclerView>(R.id.rv)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val lm = recyclerView.layoutManager as LinearLayoutManager?
                    val visibleItemCount = lm?.childCount
                    val totalItemCount = lm?.itemCount
                    val pastVisibleItems = lm?.findFirstVisibleItemPosition()
                    if (!isLoading && !isEndReached) {
                        // With 8 rows visible, the first visible at position 17, and 25 items, 8 +
                        // 17 >= 25 loads the next page; the !! casts throw if there is no layout
                        // manager.
                        if (visibleItemCount!! + pastVisibleItems!! >= totalItemCount!!) {
                            page++
                            fetchEpisodes()
                        }
                    }
                }
            })
        }
    }

    private fun fetchEpisodes() {
        showProgress()
        // This flag is set before the request so that scroll events fired meanwhile are ignored.
        isLoading = true
        viewModel.getSerialDetail(SerialParam(serialId, sortOrder, page))
    }

    /**
     * Set when a follow tap needed a login first; onResume clears it after repeating the tap.
     */
    private var pendingFollowClick = false

    override fun onResume() {
        super.onResume()
        // Rebinds download state, which may have changed while the screen was away.
        activityContext.notifyDownloadChanged(findView<RecyclerView>(R.id.rv))
        if (pendingFollowClick && isLoggedIn()) {
            pendingFollowClick = false
            findView<TextView>(R.id.btnFollow)?.callOnClick()
        }
        if (!isLoggedIn()) {
            // When logged out, the button is reset to the state drawn for 0.
            findView<TextView>(R.id.btnFollow)?.setFollowDrawable(0)
        }
    }

    /**
     * Switches the screen to another serial and reloads from page 1 with the current sort order.
     */
    fun loadSerial(id: Int) {
        serialId = id
        page = 1
        itemAdapter.clear()
        fetchEpisodes()
    }
}
