/*
 * Shows a paged episode list for one special inside a collapsing-toolbar screen, loading pages
 * through TopListViewModel and rendering each result into a FastAdapter ItemAdapter. Each request
 * begins in fetchEpisodes, which appends a PlaceholderItem and asks the view model for a page. The
 * observed result arrives in renderEpisode, or in handleFailure on error, and both remove that
 * trailing placeholder. The fields page, loading, endReached and sortOrder are shared by the
 * scroll listener, the sort toggle and the render path, so every new load must go through
 * fetchEpisodes to keep them consistent.
 */
package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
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
import app.ui.items.EpisodeItem2
import app.ui.items.ExpandableEpisodeItem
import app.ui.items.ImageItem
import app.ui.items.ImageTextItem2
import app.ui.items.PlaceholderItem
import app.ui.items.SortHeaderItem
import app.ui.items.SpacerItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.getScreenWidth
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isPortrait
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.openUrl
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.viewOrNull
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.params.EpisodeListParam

/**
 * The view model must exist before any fetch, so onCreate runs before onViewCreated starts the
 * first request.
 */
class RichFocusDetailsFragment : ScreenTrackingFragment() {
    override fun getLayoutResId() = R.layout.fragment_rich_focus_details

    private lateinit var viewModel: TopListViewModel

    /**
     * Sent as the special id in every request; set from the EXTRA_ID argument or by loadSpecial.
     */
    private var specialId = 0

    /**
     * Makes the view_special_detail analytics event fire only for the first successful render of
     * this fragment instance.
     */
    private var firstLoad = true

    /**
     * True from fetchEpisodes until a result is rendered or a later page fails; while set, the
     * scroll listener requests no further pages.
     */
    private var loading = false

    /**
     * Set when a page returns no episodes or a later page fails, which stops further paging.
     */
    private var endReached = false

    /**
     * One-based page number; 1 means the list is rebuilt from scratch in renderEpisode.
     */
    private var page = 1

    /**
     * Either "desc" or "asc", kept in step with headerItem's label by toggleSort.
     */
    private var sortOrder = "desc"

    private val itemAdapter = ItemAdapter<IItem<*>>()

    /**
     * One header instance is reused across reloads, so its count, sort visibility and label
     * survive clear() calls; its starting label matches the starting "desc" order.
     */
    private val headerItem = SortHeaderItem("", R.string.favorite_sort_desc)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appComponent.injectRichFocusDetails(this)

        val model = ViewModelProvider(this, viewModelFactory)
            .get(TopListViewModel::class.java)

        observeData(model.specialDetailData, ::renderEpisode)

        observeFailure(model.failureEvent, ::handleFailure)

        viewModel = model
    }

    /**
     * Switches to another special by restarting at page 1; sortOrder is kept as it was.
     */
    fun loadSpecial(new_specialId: Int) {
        itemAdapter.clear()
        specialId = new_specialId
        page = 1
        fetchEpisodes()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds all rows on return so row state such as download status is redrawn.
        findViewOrNull<RecyclerView>(R.id.rich_episodes)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = findViewOrNull<Toolbar>(R.id.collator_toolbar)
        activityContext.setSupportActionBar(toolbar)

        activityContext.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        activityContext.supportActionBar?.apply {
            val backIndicatorResource = R.drawable.icon_arrow_down
            setHomeAsUpIndicator(backIndicatorResource)
        }

        // The !! throws if the fragment was created without arguments.
        specialId = arguments?.getInt("EXTRA_ID")!!

        // On phone portrait the collapsing title starts blank and renderHeader fills it once data
        // arrives.
        if (!isTablet(activityContext) && activityContext.isPortrait()) {
            val collator = findViewOrNull<CollapsingToolbarLayout>(R.id.collator)
            collator?.let {
                it.title = ""
            }
        }

        setupRecycler()
        attachScrollListener()

        page = 1
        itemAdapter.clear()
        fetchEpisodes()
    }

    private fun handleFailure(failure: Failure) {
        // One or fewer items means only the placeholder is present, so the first page failed: show
        // the error, hide the list and show retry controls. Otherwise a later page failed, and
        // paging stops.
        if (itemAdapter.adapterItems.size <= 1) {
            failure.showErrorDialog(this)
            findViewOrNull<RecyclerView>(R.id.rich_episodes)?.hide()
            viewOrNull(R.id.rich_retry_controls)?.setInvisibleIf(false)

            hideProgress()
        } else {
            loading = false
            endReached = true

            // Removes the PlaceholderItem that fetchEpisodes appended as the last row.
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)

            if (!itemAdapter.adapterItems.isEmpty()) {
                itemAdapter.add(SpacerItem())
            }
        }
    }

    private fun attachScrollListener() {
        val recyclerView = findViewOrNull<RecyclerView>(R.id.rich_episodes)
        recyclerView?.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val recyclerView = findViewOrNull<RecyclerView>(R.id.rich_episodes)
                    val layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
                    val visibleItemCount = layoutManager?.childCount
                    val totalItemCount = layoutManager?.itemCount
                    val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

                    // Loads the next page once the last row is on screen. Example: 5 visible rows
                    // starting at position 16 with 21 items in total gives 21 >= 21, so page
                    // becomes page + 1.
                    if (!loading && !endReached) {
                        if ((visibleItemCount!! +
                                    firstVisibleItemPosition!!) >= totalItemCount!!
                        ) {
                            page++
                            fetchEpisodes()
                        }
                    }
                }
            })
        }
    }

    /**
     * Any download change rebinds every row rather than finding the affected episode.
     */
    override fun onDownloadUpdated(download: Download) {
        findViewOrNull<RecyclerView>(R.id.rich_episodes)?.adapter?.notifyDataSetChanged()
    }

    private fun setupRecycler() {
        val recyclerView = findViewOrNull<RecyclerView>(R.id.rich_episodes)
        recyclerView?.apply {
            adapter = FastAdapter.with(itemAdapter).apply {

                // ここでエピソードのクリックイベントを書く
                addEventHook(object : ClickEventHook<IItem<*>>() {

                    // A single timestamp is shared by all rows, so the 1500 ms guard applies
                    // across the whole list, not per item.
                    private var lastClickTime = 0L

                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return viewHolder.itemView
                    }

                    // Episode rows bind the container and the image as separate views so onClick
                    // can tell them apart by v.id.
                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                        if (viewHolder is EpisodeItem2.EpisodeHolder) {
                            return listOf(
                                viewHolder.itemView.findViewById(R.id.episode_container),
                                viewHolder.itemView.findViewById(R.id.item_episode_image)
                            )
                        }
                        return super.onBindMany(viewHolder)
                    }

                    override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                        // Example: an accepted click at 10000 ms blocks a click at 11200 ms (1200
                        // < 1500) but allows one at 11600 ms. Ignored clicks do not move
                        // lastClickTime.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                            // 何度も連続でクリックされないように
                            // 常にラストクリックタイムを取得してチェックする
                            return
                        }

                        lastClickTime = SystemClock.elapsedRealtime()

                        if (item is ImageItem) {
                            activityContext.openUrl(item.url)
                        }

                        if (item is EpisodeItem2) {
                            when (v.id) {
                                // Tapping the episode image starts a download; the trailing block
                                // shows the cannot-download message.
                                R.id.item_episode_image -> {
                                    getAndroidApplication().downloadUtil.startDownload(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    ) {
                                        showMessage(getString(R.string.cannot_download_episode))
                                    }
                                }
                                R.id.episode_container -> {
                                    navigator.playEpisode(
                                        activityContext,
                                        EpisodeView().bindEpisodeDetail(item.episode)
                                    )
                                }
                            }
                        }
                    }
                })

            }
        }

        // The sort button on the shared header restarts the list in the other order.
        headerItem.sortClickListener = {
            toggleSort()
        }
    }

    private fun renderEpisode(entity: EpisodeListEntity) {
        if (firstLoad) {
            firstLoad = false

            val eventParam = Bundle()
            eventParam.putInt("special_id", specialId)
            eventParam.putString("feature_title", entity.program.title)
            logEventWithBundle(
                "view_special_detail",
                eventParam
            )
        }

        // Drops the trailing PlaceholderItem added by fetchEpisodes before new rows are appended.
        if (itemAdapter.adapterItemCount > 0) {
            itemAdapter.remove(itemAdapter.adapterItems.size - 1)
        }

        // The first page replaces everything, including rows added by toggleSort, and rebuilds the
        // header with the total count.
        if (page == 1) {
            itemAdapter.clear()
            renderHeader(entity)
            // カウント
            headerItem.count = entity.totalCount

            findViewOrNull<RecyclerView>(R.id.rich_episodes)?.adapter?.notifyDataSetChanged()
        }

        entity.episodes?.let { e ->
            val episodeItems =
                e.map { episode ->
                    if (entity.program.richFlag == 1) {
                        ExpandableEpisodeItem(
                            episode,
                            isTablet(activityContext)
                        )
                    } else {
                        EpisodeItem2(episode)
                    }
                }

            // On the first page of a rich program, sorting is hidden and a banner is placed right
            // after the first episode. Example: episodes A, B, C with a non-empty bannerUrl give
            // header, A, banner, B, C.
            if (page == 1 && entity.program.richFlag == 1) {
                headerItem.sortVisible = false
                episodeItems.forEachIndexed { index, episode ->
                    itemAdapter.add(episode)
                    if (index == 0) {
                        entity.program.bannerUrl?.let { bannerUrl ->
                            if (bannerUrl.isNotEmpty()) {
                                itemAdapter.add(
                                    ImageItem(
                                        entity.program.spomUrl.toString(),
                                        entity.program.bannerUrl.toString()
                                    )
                                )
                            }
                        }
                    }
                }
            } else {
                // ソートボタン表示のフラッグをセット
                headerItem.sortVisible = entity.sortAvailable == true
                // Later pages, and pages for programs that are not rich, are appended in order
                // after the existing rows.
                itemAdapter.add(episodeItems)
            }
        }

        // A null or empty episode list ends paging. The trailing spacer is added only when the
        // list already has rows.
        endReached =
            entity.episodes.isNullOrEmpty()
        if (endReached && !itemAdapter.adapterItems.isEmpty()) {
            itemAdapter.add(SpacerItem())
        }

        loading = false
        hideProgress()
    }

    /**
     * The placeholder must be added before the request, because both result paths remove the last
     * item on the assumption that it is this placeholder.
     */
    private fun fetchEpisodes() {
        loading = true
        endReached = false
        itemAdapter.add(PlaceholderItem())

        viewModel.refreshSpecialDetail(
            EpisodeListParam(
                "",
                specialId,
                sortOrder,
                page
            )
        )
    }

    /**
     * Phone portrait shows the cover in the collapsing area at a 16:9 height, for example a width
     * of 1080 gives (1080 × 0.5625).toInt() = 607. Other layouts put the title on the toolbar and
     * add the cover as a list row. Both layouts end the header rows with headerItem.
     */
    private fun renderHeader(entity: EpisodeListEntity) {

        if (!isTablet(activityContext) && activityContext.isPortrait()) {
            if (entity.program.thumbnailUrl.isNullOrEmpty()) {
                findViewOrNull<ImageView>(R.id.feature_cover)?.hide()
            } else {
                findViewOrNull<ImageView>(R.id.feature_cover)?.let {
                    val lp: RelativeLayout.LayoutParams =
                        RelativeLayout.LayoutParams(
                            getScreenWidth(),
                            (getScreenWidth() * 0.5625f).toInt(),
                        )
                    it.layoutParams = lp
                }
                findViewOrNull<ImageView>(R.id.feature_cover)
                    ?.loadProgramImage(entity.program.thumbnailUrl)
            }
            findViewOrNull<CollapsingToolbarLayout>(R.id.collator)?.let {
                it.title = entity.program.title
            }
            headerItem.header = entity.program.header
        } else {
            findViewOrNull<Toolbar>(R.id.collator_toolbar)?.let {
                it.title = entity.program.title
            }
            // タブレット
            entity.program.thumbnailUrl?.let {
                itemAdapter.add(
                    ImageTextItem2(
                        it,
                        entity.program.title,
                        entity.program.header
                    )
                )
            }
        }
        itemAdapter.add(headerItem)
    }

    /**
     * Flips between asc and desc based on the header's current label and reloads from page 1. If
     * the label is neither value, nothing is fetched and the list is left holding only the header.
     */
    private fun toggleSort() {
        showProgress()
        page = 1
        itemAdapter.clear()
        itemAdapter.add(headerItem)
        when (headerItem.labelRes) {
            R.string.favorite_sort_asc -> {
                sortOrder = "desc"
                headerItem.labelRes = R.string.favorite_sort_desc
                fetchEpisodes()
            }
            R.string.favorite_sort_desc -> {
                sortOrder = "asc"
                headerItem.labelRes = R.string.favorite_sort_asc
                fetchEpisodes()
            }
        }
    }

    companion object

}
