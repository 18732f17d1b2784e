/*
 * Shows one program's premium content on tablets as a single RecyclerView list fed by
 * ProgramDetailViewModel. onCreate reads the program id and subscribes to the view model's premium
 * list, banner, follow state and failure streams. onViewCreated installs the toolbar and the click
 * hook, then reload clears the list, adds a placeholder and requests the premium list. When the
 * list arrives, renderPremiumList drops the placeholder, adds the header on the first page,
 * appends each section in a fixed order and then requests the banner, which is appended after
 * everything else. One event hook routes taps to following, section navigation, playback, download
 * or a banner link.
 */
package jp.co.fendevo.webapi.v4.features.program

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import androidx.media3.exoplayer.offline.Download
import app.ui.items.BannerItem
import app.ui.items.BannerSliderItem
import app.ui.items.BlankItem
import app.ui.items.EpisodeItem2
import app.ui.items.EpisodeListItem
import app.ui.items.ImageLinkItem
import app.ui.items.ImageTextItem
import app.ui.items.InfoCardItem
import app.ui.items.NmsBookBannerItem
import app.ui.items.PlaceholderItem
import app.ui.items.PremiumEventItem
import app.ui.items.SectionItem
import app.ui.items.SpacerItem3
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.notifyChanged
import jp.co.fendevo.webapi.v4.core.extension.observeEvent
import jp.co.fendevo.webapi.v4.core.extension.observeNonNull
import jp.co.fendevo.webapi.v4.core.extension.setDrawableTop
import jp.co.fendevo.webapi.v4.core.extension.setShown
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.showFollowStatus
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.MosateBannerEntity
import jp.co.fendevo.webapi.v4.core.model.PremiumListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.params.PremiumListParam
import app.ui.ScreenTrackingFragment

class PremiumListTabletFragment : ScreenTrackingFragment() {

    override fun getLayoutResId(): Int = R.layout.premium_list_tablet

    /**
     * Falls back to 0 when the fragment has no program id argument; this id is used for loading,
     * following and analytics.
     */
    private var programId = 0
    private var pages = 0
    /**
     * Reset to 1 by reload; the header row is built only while this is 1.
     */
    private var page = 1
    private var hasMore = false
    /**
     * Set by handleFailure when a load fails after content is already shown.
     */
    private var pendingRefresh = false
    /**
     * Set when a follow tap needs login first; onResume consumes it once the user is logged in.
     */
    private var pendingFollowReload = false
    /**
     * Holds the argument key under which the program title string is read for the analytics event.
     */
    private var programKey = ProgramDetailFragment.EXTRA_TITLE

    /**
     * Shared list model for every bind method, so the order of add calls is the order of rows on
     * screen.
     */
    private val adapter = ItemAdapter<IItem<*>>()
    private lateinit var viewModel: ProgramDetailViewModel
    /**
     * One instance for the whole fragment: each position-2 event writes its fields into this
     * object and adds it again.
     */
    private val premiumEventItem = InfoCardItem()
    /**
     * These tags mark SectionItems so the click hook can tell which destination a section header
     * opens.
     */
    private val cornerType = "CORNER"
    private val specialType = "SPECIAL"

    override fun onDownloadUpdated(download: Download) {
        // Redraws every bound row on any download change, because the download is not matched to a
        // row.
        findFragmentView<RecyclerView>(R.id.premium_list_recycler)?.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before viewModelFactory is read on the next step.
        appComponent.injectPremiumListTablet(this)
        programId = arguments?.getInt(ProgramDetailFragment.EXTRA_PROGRAM_ID) ?: 0

        // ViewModel
        viewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java)

        // Each stream feeds one render method; the premium list drives the rest, since
        // renderPremiumList is what requests the banner.
        observeNonNull(viewModel.premiumList) { data ->
            renderPremiumList(data)
        }

        observeNonNull(viewModel.mosateBanner) { data ->
            renderMosateBanner(data)
        }

        // Follow changes only update the header's follow button icon; no rows are added.
        observeNonNull(viewModel.follow2) { isFollowing ->
            updateFollow(isFollowing)
        }

        // Failures arrive as one-shot events, so a dialog is not shown again for the same failure.
        observeEvent(viewModel.failureEvent) { failure ->
            handleFailure(failure)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws all rows when the screen returns to the foreground.
        findFragmentView<RecyclerView>(R.id.premium_list_recycler)?.adapter?.notifyDataSetChanged()
        // Resumes a follow tap that was sent to login; the flag is cleared first so later resumes
        // do not toggle again.
        if (pendingFollowReload && isLoggedIn()) {
            pendingFollowReload = false
            toggleFollow()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar becomes the action bar with a back arrow; bindHeader later sets its title.
        activityContext.setSupportActionBar(findFragmentView<Toolbar>(R.id.premium_list_toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
        // The list is attached to the RecyclerView before reload starts filling it.
        setupAdapter()

        reload()
    }

    private fun loadProgram() {
        // The placeholder stays last while loading; renderPremiumList and handleFailure both
        // remove the last item on the assumption that it is this placeholder.
        adapter.add(PlaceholderItem())
        viewModel.loadPremiumList(PremiumListParam("program", programId, limit = 3))
    }

    private fun reload() {
        // Resetting the page and clearing the list lets the next render rebuild the header from
        // scratch.
        page = 1
        adapter.clear()
        loadProgram()
    }

    private fun renderMosateBanner(data: MosateBannerEntity) {
        // Only the first banner is used; with a null or empty list no banner is added but the
        // spacer still is.
        data.data?.takeIf { it.isNotEmpty() }?.let {
            adapter.add(
                BannerItem(
                    it[0],
                    true
                )
            )
        }
        adapter.add(SpacerItem3())
    }

    private fun renderPremiumList(entity: PremiumListEntity) {
        // Drops the loading placeholder before new rows are appended.
        removeLastItem()
        val bundle = Bundle().apply {
            putInt("program_id", programId)
            putString("program", arguments?.getString(programKey))
        }
        // Logs one view event per render with the program id and the title from the arguments.
        logEventWithBundle("view_program_detail", bundle)
        // After reload the list holds only the placeholder, which removeLastItem just removed, so
        // the count is 0 and the header is built.
        if (page == 1 && adapter.adapterItemCount < 1) {
            val c = entity.contentData
            bindHeader(c.title, c.thumbnailUrl, c.followFlg)
        }

        // Call order sets screen order: position-1 events, pickup slider, book banner, premium
        // link, corners, the position-2 card, then special events.
        bindPremiumEvents(entity)
        bindPickup(entity)
        bindNmsBook(entity)
        bindNmsPremium(entity)
        bindCorners(entity)
        bindSecondaryPremiumEvents(entity)
        bindSpecialEvents(entity)

        findFragmentView<RecyclerView>(R.id.premium_list_recycler)?.adapter?.notifyDataSetChanged()
        // Requested only after the sections are added, so the banner and its spacer always land at
        // the end of the list.
        viewModel.loadMosateBanner()
        hideProgress()
    }

    /**
     * The total count defaults to 0 and no caller passes it.
     */
    private fun bindHeader(title: String?, thumbnailUrl: String?, follow: Int, total: Int = 0) {
        val toolBar = findFragmentView<Toolbar>(R.id.premium_list_toolbar)
        toolBar?.title = title ?: ""

        // The header row is added only when a thumbnail exists; without it, position 0 holds some
        // other row and getFollowButton returns null.
        thumbnailUrl?.also { adapter.add(ImageTextItem(it, title, follow)) }

        activityContext?.notifyChanged(findFragmentView<RecyclerView>(R.id.premium_list_recycler))

        // Number of pages of 21 items, rounded up
        pages = if (total % 21 == 0) total / 21 else (total / 21) + 1
    }

    private fun updateFollow(isFollowing: Int) {
        // If the header row is not bound, there is no button and only the progress indicator is
        // hidden.
        val followBtn = getFollowButton()
        followBtn?.setDrawableTop(isFollowing)
        hideProgress()
    }

    override fun onRefresh() {
        // Rebuilds the list from page 1 before the base class finishes its refresh handling.
        reload()
        super.onRefresh()
    }

    /**
     * Callback for EpisodeListItem rows: true starts a download and shows a message once it
     * starts, while false or null plays the episode.
     */
    private fun playEpisode(e: EpisodeDetail, isDoanload: Boolean?) {
        (if (isDoanload == true) {
            getAndroidApplication().downloadUtil.startDownload(
                activityContext,
                EpisodeView().bindEpisodeDetail(e)
            ) {
                showMessage(getString(R.string.download_start))
            }
        } else {
            navigator.playEpisode(
                activityContext,
                EpisodeView().bindEpisodeDetail(e)
            )
        })
    }

    private fun toggleFollow() {
        // Without login, the tap is remembered and the user is sent to login; onResume calls this
        // again after login succeeds.
        if (!isLoggedIn()) {
            pendingFollowReload = true
            navigator.toLogin(activityContext)
            return
        }
        showProgress()
        // The toolbar title set in bindHeader is sent with the program id as the follow target's
        // name.
        viewModel.toggleFollow(
            "program", programId,
            findFragmentView<Toolbar>(R.id.premium_list_toolbar)?.title.toString()
        ) { data ->
            hideProgress()
            // The progress indicator is hidden before the toggle result is shown to the user.
            showFollowStatus(activityContext, data.status, data.available, navigator)
        }
    }

    private fun handleFailure(e: Failure) {
        // With only the placeholder in the list there is no content to keep, so the error dialog
        // replaces the list. Otherwise the trailing placeholder is swapped for a spacer, paging
        // stops and a refresh is marked pending.
        if (adapter.adapterItems.size <= 1) {
            e.showErrorDialog(this)
            // The list is hidden while the dialog shows; the progress view is then marked shown
            // through setShown.
            findFragmentView<RecyclerView>(R.id.premium_list_recycler)?.hide()
            findFragmentChildView(R.id.premium_list_progress)?.setShown()
            hideProgress()
        } else {
            hasMore = false
            pendingRefresh = true
            // Removes the last row, which is the loading placeholder when the failure came during
            // a load.
            adapter.remove(adapter.adapterItems.size - 1)
            adapter.add(SpacerItem3())
            findFragmentView<RecyclerView>(R.id.premium_list_recycler)?.adapter?.notifyDataSetChanged()
        }
    }

    // MARK: private methods & items

    private fun getFollowButton(): TextView? {
        // Looks only at adapter position 0, where bindHeader places the header row when a
        // thumbnail exists.
        val list = findFragmentView<RecyclerView>(R.id.premium_list_recycler)
        if (list?.childCount!! >= 0) {
            val item =
                findFragmentView<RecyclerView>(R.id.premium_list_recycler)?.findViewHolderForAdapterPosition(
                    0
                )
            Log.d("app_log","getFollowButton: ${item is ImageTextItem.ImageTextHolder}")
            // Returns null when position 0 is not bound yet or holds another row type.
            return if (item is ImageTextItem.ImageTextHolder) {
                item.itemView.findChildView<TextView>(R.id.item_button_follow)
            } else null
        }
        return null
    }

    private fun setupAdapter() {
        // Removes every child fragment before the list is rebuilt; commit schedules each removal
        // rather than running it at once.
        childFragmentManager.logInfoMessage("childFragmentManager = ", childFragmentManager.fragments.size)
        childFragmentManager.fragments.forEach {
            childFragmentManager.logInfoMessage(it)
            childFragmentManager.beginTransaction().remove(it).commit()
        }

        // Wraps the item adapter in a FastAdapter with one click hook that serves every row type.
        findFragmentView<RecyclerView>(R.id.premium_list_recycler)?.also { it ->
            it.adapter = FastAdapter.with(adapter).also { adapter ->
                adapter.addEventHook(object : ClickEventHook<IItem<*>>() {
                    // Shared by all rows, so the click debounce applies across the whole list
                    // rather than per row.
                    private var lastClickTime = 0L

                    // The row's root view is a click target for every row type.
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return viewHolder.itemView
                    }

                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                        // Episode rows also bind their play and download buttons, and the header
                        // row binds its follow button, so onClick can branch on the tapped view's
                        // id.
                        return when (viewHolder) {
                            is EpisodeItem2.EpisodeHolder -> {
                                listOf(
                                    viewHolder.itemView.findViewById(R.id.episode_play),
                                    viewHolder.itemView.findViewById(R.id.episode_download),
                                )
                            }
                            is ImageTextItem.ImageTextHolder -> {
                                listOf(viewHolder.itemView.findViewById(R.id.item_button_follow))
                            }
                            else -> {
                                super.onBindMany(viewHolder)
                            }
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<IItem<*>>,
                        item: IItem<*>
                    ) {
                        // Ignore clicks within 1.5 s of the previous one
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                            // Ignored clicks do not update lastClickTime: after a click at 10000
                            // ms, a tap at 11200 ms is dropped and the next accepted tap must come
                            // at 11500 ms or later.
                            return
                        }
                        lastClickTime = SystemClock.elapsedRealtime()
                        // On the header row only the follow button toggles; a tap on the row body
                        // matches no id and does nothing.
                        if (item is ImageTextItem) {
                            when (v.id) {
                                R.id.item_button_follow -> toggleFollow()
                            }
                        }

                        if (item is SectionItem) {
                            // Corner headers open the corner screen with the header text and the
                            // corner id that bindCorners stored.
                            if (item.cType == cornerType) {
                                findFragmentChildView(R.id.premium_list_recycler)?.findNavController()
                                    ?.navigate(
                                        R.id.action_premium_list_corner,
                                        bundleOf(
                                            "CORNER_TITLE" to item.header,
                                            "CORNER_ID" to item.newsCategoryId
                                        )
                                    )
                            }
                            // Special headers open the special events screen with the id that
                            // bindSpecialEvents stored.
                            if (item.cType == specialType) {
                                findFragmentChildView(R.id.premium_list_recycler)?.findNavController()
                                    ?.navigate(
                                        R.id.action_premium_list_special,
                                        bundleOf(
                                            "EVENT_TITLE" to item.header,
                                            "EVENT_ID" to item.newsCategoryId
                                        )
                                    )
                            }
                        }

                        // Only the play and download button ids act; a tap on the row body falls
                        // through.
                        if (item is EpisodeItem2) {
                            when (v.id) {
                                R.id.episode_play -> {
                                    navigator.playEpisode(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    )
                                }
                                R.id.episode_download -> {
                                    getAndroidApplication().downloadUtil.startDownload(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    ) {
                                        showMessage(getString(R.string.download_start))
                                    }
                                }
                            }
                        }

                        if (item is BannerItem) {
                            // Banners without a link do nothing when tapped; the link is opened
                            // with an empty title.
                            item.data.spomUrl?.also {
                                navigator.sendLink(activityContext, "", it)
                            }
                        }
                    }

                })
            }

        }
    }

    private fun bindNmsBook(data: PremiumListEntity) {
        // The book banner is for members only and needs a non-empty book URL; it is built from the
        // view model's current list value.
        if (!isMemberShip()) return
        data.entity.nmsBookUrl.takeIf { it?.isNotEmpty() == true }?.also {
            (viewModel.premiumList.value as PremiumListEntity?)?.let { entity ->
                adapter.add(
                    NmsBookBannerItem(
                        entity.entity.nmsBookUrl!!,
                        entity.entity.nmsBookBannerUrl,
                        true
                    )
                )
            }
        }
    }

    private fun bindNmsPremium(data: PremiumListEntity) {
        // Skipped for logged-in members, so guests and logged-in non-members see the premium link
        // row.
        if (isLoggedIn() && isMemberShip()) return
        (viewModel.premiumList.value as PremiumListEntity?)?.let { _ ->
            adapter.add(
                ImageLinkItem(
                    data.contentData.title,
                    data.entity.nmsPremiumUrl,
                    data.entity.nmsPremiumImageUrl,
                    true
                )
            )
        }
    }

    private fun bindCorners(data: PremiumListEntity) {
        // Corners with no episodes are skipped; each other corner adds three rows: a header tagged
        // as a corner, its episode list, and a blank row.
        data.entity.cornerData.forEach {
            if (it.cornerEpisode.size > 0) {
                val name = it.cornerName ?: ""
                adapter.add(
                    SectionItem(
                        name,
                        true,
                        cornerType,
                        it.cornerId.toString()
                    )
                )
                adapter.add(
                    EpisodeListItem(it.cornerEpisode, false) { el, isDownload ->
                        playEpisode(
                            el,
                            isDownload
                        )
                    }
                )
                adapter.add(BlankItem())
            }
        }
    }

    private fun bindPremiumEvents(entity: PremiumListEntity) {
        val events = entity.entity.premiumEvents
        (viewModel.premiumList.value as PremiumListEntity?)?.let {
            events.forEachIndexed { index, event ->
                if (index < 0) return@forEachIndexed
                // Each event with position 1 becomes its own PremiumEventItem; nothing is added
                // while the view model holds no list value.
                if (event.position == 1) {
                    adapter.add(PremiumEventItem(event, true))
                }
            }
        }
    }

    private fun bindSecondaryPremiumEvents(entity: PremiumListEntity) {
        val events = entity.entity.premiumEvents
        (viewModel.premiumList.value as PremiumListEntity?)?.let {
            events.forEachIndexed { index, event ->
                if (index < 0) return@forEachIndexed
                // Events with position 2 are written into the shared card, with the event date
                // shown as the card's title.
                if (event.position == 2) {
                    premiumEventItem.label = event.nmsPremiumEventHeader
                    premiumEventItem.imageUrl = event.nmsPremiumEventThumbnailUrl
                    premiumEventItem.subtitle = event.nmsPremiumEventTitle
                    premiumEventItem.title = event.nmsPremiumEventDate
                    premiumEventItem.body = event.nmsPremiumEventInfo
                    premiumEventItem.highlighted = true
                    adapter.add(premiumEventItem)
                }
            }
        }
    }

    private fun bindPickup(entity: PremiumListEntity) {
        val pickup = entity.entity.pickup
        // An empty pickup list stops here; a null one goes on, and the slider is built from the
        // view model's pickup list, not from this entity.
        if (pickup != null && pickup.size == 0) return
        pickup?.forEachIndexed { index, _ ->
            if (index == 0) return@forEachIndexed
            viewModel.pickupList.value
        }

        viewModel.pickupList.value?.also {
            adapter.add(BannerSliderItem(this, it, true))
        }
    }

    private fun bindSpecialEvents(entity: PremiumListEntity) {
        val events = entity.entity.nmsPremiumSpecialEvents
        // The special section appears only with episodes and shows at most the first three, so
        // five episodes give three rows.
        if (events.episodeList.isNotEmpty()) {
            adapter.add(
                SectionItem(
                    events.nmsPremiumTitle.toString(),
                    true,
                    specialType,
                    events.nmsPremiumId.toString()
                )
            )
            val listEpisode = events.episodeList.take(3)
            adapter.add(EpisodeListItem(listEpisode, false) { el, isDownload ->
                playEpisode(
                    el,
                    isDownload
                )
            })
        }
    }

    private fun removeLastItem() {
        // Does nothing on an empty list, so a render with no placeholder left does not fail here.
        if (adapter.adapterItemCount > 0) {
            adapter.remove(adapter.adapterItems.size - 1)
        }
    }

    companion object

}
