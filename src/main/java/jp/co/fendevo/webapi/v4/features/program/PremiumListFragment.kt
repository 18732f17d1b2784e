/*
 * Shows one program's premium listing: a header image, a description and a list of events,
 * banners, corner sections and episode rows built from one PremiumListEntity. onCreate wires the
 * ProgramDetailViewModel LiveData to the render methods, and onViewCreated sets up the toolbar and
 * adapter, then calls reload. reload adds a placeholder row and asks the view model for the list;
 * the premiumList observer then rebuilds the adapter from scratch in renderPremiumList, which in
 * turn requests the mosate banner appended at the end. Taps on rows go through one ClickEventHook,
 * and the follow button can defer its action across a login via followPending.
 */
package jp.co.fendevo.webapi.v4.features.program

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import androidx.media3.exoplayer.offline.Download
import jp.co.fendevo.webapi.v4.core.exception.Failure
import app.ui.items.BannerItem
import app.ui.items.BannerSliderItem
import app.ui.items.BlankItem
import app.ui.items.EpisodeItem2 as DownloadableEpisodeItem
import app.ui.items.EpisodeItem2 as EpisodeItem
import app.ui.items.ImageLinkItem
import app.ui.items.InfoCardItem
import app.ui.items.NmsBookBannerItem
import app.ui.items.NoteItem
import app.ui.items.PlaceholderItem
import app.ui.items.PremiumEventItem
import app.ui.items.SectionItem
import app.ui.items.SpacerItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.getScreenWidth
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeLiveData
import jp.co.fendevo.webapi.v4.core.extension.openInCustomTab
import jp.co.fendevo.webapi.v4.core.extension.setFollowDrawable
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.showError
import jp.co.fendevo.webapi.v4.core.extension.showUserStatusDialog
import jp.co.fendevo.webapi.v4.core.model.MosateBannerEntity
import jp.co.fendevo.webapi.v4.core.model.PremiumListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.params.PremiumListParam
import app.ui.ScreenTrackingFragment

/**
 * Works as a ScreenTrackingFragment, so appComponent, navigator, activityContext and the progress
 * helpers used here come from that base class.
 */
class PremiumListFragment : ScreenTrackingFragment() {
    /**
     * Single flat list backing the RecyclerView; every render step appends to it in order, so call
     * order decides row order.
     */
    private val itemAdapter = ItemAdapter<IItem<*>>()
    private lateinit var viewModel: ProgramDetailViewModel
    /**
     * page, maxPage, exhausted and loading are read and written by the scroll listener to decide
     * when to ask for more rows.
     */
    private var page: Int = 1
    private var maxPage: Int = 0
    private var exhausted: Boolean = false
    private var loading: Boolean = false
    /**
     * Starts from the fragment argument and is overwritten by nmsPremiumId once data arrives, so
     * later follow calls and log events use the loaded id.
     */
    private var programId: Int = 0
    /**
     * Both items are kept as fields and refilled on each render instead of being recreated.
     */
    private val detailItem: NoteItem = NoteItem()
    private val premiumEventItem: InfoCardItem = InfoCardItem()
    private var showSpecial: Boolean = true
    /**
     * These two strings tag SectionItem rows so the click hook can tell a corner header from a
     * special-events header.
     */
    private val cornerType: String = "CORNER"
    private val specialType: String = "SPECIAL"
    /**
     * Argument key whose value is logged as "program" in the view event.
     */
    private var programArgKey = ProgramDetailFragment.EXTRA_TITLE
    /**
     * Set when the follow button is tapped while logged out; onResume replays the tap once login
     * has succeeded.
     */
    private var followPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before viewModelFactory is read on the next lines.
        appComponent.injectPremiumList(this)
        programId = arguments?.getInt(ProgramDetailFragment.EXTRA_PROGRAM_ID) ?: 0
        // Observers are registered here, before onViewCreated calls reload, so the first response
        // is never missed.
        viewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java).apply {
            observeLiveData(premiumList) { renderPremiumList(it) }
            observeLiveData(mosateBanner) { renderMosateBanner(it) }
            observeLiveData(follow2) { updateFollow(it) }
            observeFailure(failureEvent) { handleFailure(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<CollapsingToolbarLayout>(R.id.collapse_toolbar_program)?.title = getString(R.string.premium_list)
        activityContext.setSupportActionBar(findFragmentView<Toolbar>(R.id.top_toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_btn_arrow_back)
        setupAdapter()
        // The scroll listener is only attached when showSpecial is set and the argument id is 2,
        // checked once at view creation.
        if (shouldShowSpecial()){
            addScrollListener()
        }
        reload()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_program_detail
    }

    private fun shouldShowSpecial(): Boolean{
        return showSpecial && programId == 2
    }

    /**
     * Rebuilds the whole list on each response: clear first, which also drops the placeholder row
     * that requestPage added, then append sections in a fixed order.
     */
    private fun renderPremiumList(data: PremiumListEntity) {
        itemAdapter.clear()
        if (data.contentData.thumbnailUrl.isNullOrEmpty()) {
            findFragmentView<ImageView>(R.id.program_image)?.hide()
        } else {
            // Sizes the image to a 16:9 box at full screen width; for example a width of 1080
            // gives 1080 × 0.5625 = 607.5, truncated to a height of 607.
            findFragmentView<ImageView>(R.id.program_image)?.layoutParams = RelativeLayout.LayoutParams(getScreenWidth(), (getScreenWidth()*0.5625f).toInt())
            findFragmentView<ImageView>(R.id.program_image)?.loadProgramImage(data.contentData.thumbnailUrl)

        }
        // programId is replaced here before the log bundle below is built, so the event carries
        // the server's id.
        programId = data.entity.nmsPremiumId
        findFragmentView<CollapsingToolbarLayout>(R.id.collapse_toolbar_program)?.title = data.contentData.title

        val params = Bundle()
        params.putInt("program_id", programId)
        params.putString("program", arguments?.getString(programArgKey))
        logEventWithBundle("view_program_detail", params)
        detailItem.text = data.contentData.detail
        itemAdapter.add(detailItem)
        renderPremiumEventsTop(data)
        renderPickup(data)
        renderBookBanner(data)
        renderPremiumBanner(data)
        renderCorners(data)
        renderPremiumEventsBottom(data)
        renderSpecialEvents(data)
        // A full refresh is used because items were added after clear without per-item change
        // notices.
        findFragmentView<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
        // The mosate banner is requested only after the list is drawn; its observer appends to the
        // end of this list.
        viewModel.loadMosateBanner()
        hideProgress()
    }

    private fun addScrollListener(){
        findFragmentView<RecyclerView>(R.id.recycler_view)?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The nullable results are force-unwrapped below, so the list must use a
                    // LinearLayoutManager.
                    val layoutMgr = recyclerView.layoutManager as LinearLayoutManager?
                    val visibleCount = layoutMgr?.childCount
                    val totalCount = layoutMgr?.itemCount
                    val firstCount = layoutMgr?.findFirstVisibleItemPosition()
                    if(!exhausted && !loading){
                        // Load the next page once the end of the list is visible
                        if (visibleCount!! + firstCount!! >= totalCount!!) {
                            // For example, with maxPage 3, page 2 becomes 3, while page 3 stays at
                            // 3 and the request is sent again.
                            if (page >= maxPage) page = maxPage else page++
                            requestPage()
                        }
                    }
                }
            })
    }

    private fun requestPage() {
        // The placeholder row stays at the end until renderPremiumList clears the list or
        // handleFailure swaps it out.
        itemAdapter.add(PlaceholderItem())
        val param = PremiumListParam("program", programId)
        viewModel.loadPremiumList(param)
    }

    private fun reload() {
        // Resets paging before clearing, so a pull to refresh starts over from the first page.
        page = 1
        itemAdapter.clear()
        requestPage()
    }

    /**
     * Receives the follow state from the view model and redraws the follow button icon for it.
     */
    private fun updateFollow(data: Int) {
        findFragmentView<TextView>(R.id.follow_button)?.setFollowDrawable(data)
        hideProgress()
    }

    private fun handleFailure(failure: Failure) {
        // A list holding only the placeholder means the first load failed, so the whole screen
        // switches to the error state. Otherwise the failure is treated as a later page load.
        if (itemAdapter.adapterItems.size <= 1) {
            failure.showError(activityContext)
            findFragmentView<RecyclerView>(R.id.recycler_view)?.hide()
            findFragmentChildView<View>(R.id.toolbar_layout)?.setVisibleOrGone()
            hideProgress()
        } else {
            // Removes the trailing placeholder from requestPage and puts a spacer in its place, so
            // the loading row disappears while the items already shown stay.
            exhausted = false
            loading = true
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
            itemAdapter.add(SpacerItem())
            findFragmentView<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Logged-out users are sent to login, and onResume repeats this click once they are back and
     * logged in.
     */
    private fun onFollowClick(view: View) {
        if (!isLoggedIn()) {
            followPending = true;
            navigator.toLogin(activityContext)
            return
        }
        showProgress()
        // The title sent with the follow request is read from the collapsing toolbar, which
        // renderPremiumList set to the content title.
        viewModel.toggleFollow("program", programId, findFragmentView<CollapsingToolbarLayout>(R.id.collapse_toolbar_program)?.title.toString()) {
            hideProgress()
            activityContext.showUserStatusDialog(it.status, it.available, navigator)
        }
    }

    private fun setupAdapter() {
        // Removes every leftover child fragment before the adapter is attached again, so a
        // recreated view does not keep stale children.
        childFragmentManager.logInfoMessage("childFragmentManager = ", childFragmentManager.fragments.size)
        childFragmentManager.fragments.forEach { fragment ->
            childFragmentManager.logInfoMessage(fragment)
            childFragmentManager.beginTransaction().remove(fragment).commit()
        }
        findFragmentView<TextView>(R.id.follow_button)?.setOnClickListener { onFollowClick(it) }
        // One hook instance serves every row, so lastClickTime and the debounce below apply across
        // all items, not per row.
        findFragmentView<RecyclerView>(R.id.recycler_view)?.adapter = FastAdapter.with(itemAdapter).apply {
            addEventHook(object : ClickEventHook<IItem<*>>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                // For episode rows, clicks are bound to the play and download buttons; onClick
                // then branches on v.id to tell them apart.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    if (viewHolder is DownloadableEpisodeItem.EpisodeHolder) {
                        return listOf<View>(viewHolder.itemView.findViewById(R.id.episode_action_button), viewHolder.itemView.findViewById(R.id.episode_download_button))
                    }
                    return super.onBindMany(viewHolder)
                }

                private fun showMessage() {
                    val message = getString(R.string.error_download_message)
                    showMessage(message)
                }

                private fun trackAction(url: String) {
                    navigator.sendLink(activityContext, "", url)
                }

                private var lastClickTime: Long = 0

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                    // Ignore clicks within 1.5 seconds of the previous one
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()

                    // Header taps open either the corner screen or the special screen, passing the
                    // header text and newsCategoryId as the title and id.
                    if (item is SectionItem) {
                        if (item.cType == cornerType) {
                            findFragmentChildView<View>(R.id.recycler_view)?.findNavController()?.navigate(R.id.action_premiumListFragment_to_programCornerFragment, bundleOf("CORNER_TITLE" to item.header, "CORNER_ID" to item.newsCategoryId))
                        }
                        if (item.cType == specialType) {
                            findFragmentChildView<View>(R.id.recycler_view)?.findNavController()?.navigate(R.id.action_premiumListFragment_to_programSpecialFragment, bundleOf("EVENT_TITLE" to item.header, "EVENT_ID" to item.newsCategoryId))
                        }
                    }
                    if (item is DownloadableEpisodeItem) {
                        when (v.id) {
                            R.id.episode_download_button -> {
                                // The lambda runs when the download cannot start and shows the
                                // download error message.
                                getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(item.episode)) { showMessage() }
                            }
                            R.id.episode_action_button -> {
                                navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                            }
                        }
                    }
                    if (item is BannerItem) {
                        // Banners without a spomUrl do nothing; when one is present, the link is
                        // opened in a custom tab, and the callback also passes it to
                        // navigator.sendLink.
                        item.data.spomUrl?.let {
                            activityContext.openInCustomTab(it) { trackAction(it) }
                        }
                    }
                }
            })
        }
    }

    override fun onRefresh() {
        reload()
        super.onRefresh()
    }

    /**
     * The book banner is added only for members and only when nmsBookUrl is non-empty.
     */
    private fun renderBookBanner(data: PremiumListEntity) {
        if (!isMemberShip()) {
            return
        }

        if (data.entity.nmsBookUrl.isNullOrEmpty()) {
            return
        }
        // Reads the view model's current value; since this runs from the premiumList observer,
        // that value is the same data passed in.
        viewModel.premiumList.value?.let {
            itemAdapter.add(NmsBookBannerItem(it.entity.nmsBookUrl!!, it.entity.nmsBookBannerUrl))
        }
    }

    /**
     * The premium upsell is skipped only when the user is both logged in and a member; otherwise
     * it needs a title, a link and an image URL.
     */
    private fun renderPremiumBanner(data: PremiumListEntity) {
        if (isLoggedIn() && isMemberShip()) {
            return
        }
        if (data.contentData.title != null && data.entity.nmsPremiumUrl != null && data.entity.nmsPremiumImageUrl != null) {
            viewModel.premiumList.value?.let {
                itemAdapter.add(ImageLinkItem(data.contentData.title, data.entity.nmsPremiumUrl, data.entity.nmsPremiumImageUrl))
            }
        }
    }

    /**
     * Corners with no episodes are skipped; each other corner adds a header, its episode rows and
     * a blank separator.
     */
    private fun renderCorners(data: PremiumListEntity) {
        data.entity.cornerData?.let { list ->
            list.forEachIndexed { index, it ->
                if (it.cornerEpisode.size > 0) {
                    itemAdapter.add(SectionItem(it.cornerName ?: "", true, cornerType, it.cornerId.toString()))
                    it.cornerEpisode?.let {
                        itemAdapter.add(it.map { EpisodeItem(it, false) })
                    }
                    itemAdapter.add(BlankItem())
                }
            }
        }
    }

    /**
     * Events with position 1 go near the top, and events with position 2 are drawn further down by
     * renderPremiumEventsBottom.
     */
    private fun renderPremiumEventsTop(data: PremiumListEntity) {
        val premiumEvents = data.entity.premiumEvents
        viewModel.premiumList.value?.let {
            premiumEvents.forEachIndexed { index, it ->
                if (it.position == 1) {
                    itemAdapter.add(PremiumEventItem(it))
                }
            }
        }
    }

    /**
     * Each matching event fills the single premiumEventItem field, and that same instance is added
     * to the list.
     */
    private fun renderPremiumEventsBottom(data: PremiumListEntity) {
        val premiumEvents = data.entity.premiumEvents
        viewModel.premiumList.value?.let {
            premiumEvents.forEachIndexed { index, it ->
                if (it.position == 2) {
                    premiumEventItem.label = it.nmsPremiumEventHeader
                    premiumEventItem.imageUrl = it.nmsPremiumEventThumbnailUrl
                    premiumEventItem.title = it.nmsPremiumEventTitle
                    premiumEventItem.subtitle = it.nmsPremiumEventDate
                    premiumEventItem.body = it.nmsPremiumEventInfo
                    itemAdapter.add(premiumEventItem)
                }
            }
        }
    }

    /**
     * An empty pickup list adds no slider; otherwise the slider shows the view model's pickupList,
     * if it holds a value.
     */
    private fun renderPickup(data: PremiumListEntity) {
        if (data.entity.pickup != null && data.entity.pickup!!.size == 0) {
            return
        }
        data.entity.pickup?.let { list ->
            list.forEachIndexed { index, it ->
                when (index) {
                    0 -> {
                    }
                    else -> {
                        viewModel.pickupList.value
                    }
                }
            }
        }
        viewModel.pickupList.value?.let {
            itemAdapter.add(BannerSliderItem(this, it))
        }
    }

    /**
     * Shows at most three episodes under a header that opens the special screen; for example, five
     * episodes give three rows.
     */
    private fun renderSpecialEvents(data: PremiumListEntity) {
        val premiumSpecial = data.entity.nmsPremiumSpecialEvents
        if (premiumSpecial.episodeList.isNotEmpty()) {
            itemAdapter.add(SectionItem(
                premiumSpecial.nmsPremiumTitle.toString(),
                true,
                specialType,
                premiumSpecial.nmsPremiumId.toString()))
            itemAdapter.add(premiumSpecial.episodeList.take(3).map {EpisodeItem(it, false) })
        }
    }

    /**
     * Only the first banner is used, and a spacer is always appended so the list keeps bottom
     * padding even when there is no banner.
     */
    private fun renderMosateBanner(data: MosateBannerEntity) {

        if(data.data?.isNotEmpty() == true){
            itemAdapter.add(BannerItem(data.data!![0]))
        }
        itemAdapter.add(SpacerItem())
    }

    /**
     * Redraws every row so download buttons reflect the new download state.
     */
    override fun onDownloadUpdated(download: Download) {
        findFragmentView<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Rows are redrawn on return, for example to catch login or download changes made while the
     * fragment was in the background.
     */
    override fun onResume() {
        super.onResume()
        findFragmentView<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
        if (followPending && isLoggedIn()) {
            followPending = false
            findFragmentView<TextView>(R.id.follow_button)?.callOnClick()
        }
    }


    companion object {

    }
}
