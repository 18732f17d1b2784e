/*
 * Shows one program's detail screen: a header image and a title in the collapsing toolbar, with a
 * single RecyclerView list built from an ItemAdapter. The screen runs in one of two modes chosen
 * by setupItem. Regular mode puts a sort header first and pages episodes in as the list is
 * scrolled. Premium mode loads a premium page and renders either carousel rows or corner sections.
 * ViewModel observers registered in onCreate drive all rendering. Before each request a
 * PlaceholderItem is appended, and the renderers remove it as the last item, so the order of
 * appends and removals matters.
 */
package jp.co.fendevo.webapi.v4.features.program

import com.mikepenz.fastadapter.adapters.ItemAdapter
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
import jp.co.fendevo.webapi.v4.core.exception.Failure
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.ui.items.BlankItem
import app.ui.items.EpisodeItem2 as EpisodeItem
import app.ui.items.EpisodeItem2
import app.ui.items.EpisodeListItem2 as EpisodeListItem
import app.ui.items.NoteItem
import app.ui.items.PlaceholderItem
import app.ui.items.PremiumPageItem
import app.ui.items.SectionItem
import app.ui.items.SortHeaderItem
import app.ui.items.SpacerItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.getScreenWidth
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.sendEventWithParams
import jp.co.fendevo.webapi.v4.core.extension.setFollowDrawable
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showError
import jp.co.fendevo.webapi.v4.core.extension.showUserStatusDialog
import jp.co.fendevo.webapi.v4.core.model.CarouselEventData
import jp.co.fendevo.webapi.v4.core.model.CarouselListEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.core.model.PremiumPageEntity
import jp.co.fendevo.webapi.v4.core.model.SeeMoreData
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.carousel.SeeMoreClickListener
import androidx.media3.exoplayer.offline.Download
import app.params.EpisodeListParam
import app.ui.ScreenTrackingFragment

/**
 * Passes itself as the callback to each EpisodeListItem, so carousel rows reach onSeeMoreClick,
 * onEpisodeClick and onEpisodePlay here.
 */
open class ProgramDetailFragment : ScreenTrackingFragment(), SeeMoreClickListener {

    private lateinit var viewModel: ProgramDetailViewModel

    /**
     * The only data source for the recycler, wrapped by FastAdapter in setupRecycler. Several
     * renderers assume the last item is a PlaceholderItem or SpacerItem and remove it before
     * appending.
     */
    private val adapter = ItemAdapter<IItem<*>>()
    /**
     * One instance is reused across refreshes; its labelRes also serves as the current sort state
     * that changeSortOrder reads.
     */
    private val sortTv = SortHeaderItem("")

    /**
     * Reused on every premium page render; renderPremiumPage overwrites its text before adding it.
     */
    private val noteItem = NoteItem()

    private var programId = 0
    private var hasCarousel = false
    /**
     * Set only in the carousel branch of renderPremiumPage and stays 0 until then; onSeeMoreClick
     * compares against it and the PremiumPageItem click passes it on.
     */
    private var premiumId = 0

    /**
     * Paging guards read by the scroll listener. isLoading is true from loadEpisodes until
     * renderTitleListEpisodes or handleFailure, and isLastPage stops any further page loads.
     */
    private var isLoading = false
    private var isLastPage = false

    /**
     * Set when the follow button is tapped while logged out; onResume replays the tap after login.
     */
    private var postLogin = false
    /**
     * The cast runs on first use, in the SectionItem click, and throws if the host activity is not
     * a TopListActivity.
     */
    val topListActivity by lazy { activityContext as TopListActivity }
    private var programTitle = ""
    /**
     * One-based page index sent with every episode request; maxPage is computed only when page 1
     * arrives.
     */
    private var pageNum = 1
    private var maxPage = 0
    /**
     * Defaults to true when the argument is absent, as onViewCreated reads it.
     */
    private var isPremium = true
    /**
     * Becomes true once a carousel is rendered and is not reset in this class; after that
     * onDownloadUpdated skips its rebind.
     */
    private var hasInCaro = false
    private var premiumData : PremiumPageEntity.Data.PremiumData? = null

    /**
     * Selects premium mode. It is true only when isPremium is set and programId equals 2. It is
     * re-evaluated in onViewCreated, refreshPage, setProgram and renderCarousel, so setProgram
     * with a new id can switch modes.
     */
    private val setupItem : Boolean get() {
        return (isPremium && programId == 2)
    }

    /**
     * Observer for carouselEpisodeList. In premium mode the last item removed is the
     * PlaceholderItem that renderPremiumPage added, and the carousel rows are appended after it;
     * otherwise rendering is delegated.
     */
    private fun renderCarousel(data: CarouselListEntity) {
        hasInCaro = true
        if (setupItem) {
            adapter.remove(adapter.adapterItems.size - 1)
            renderPremiumListItems(data)
        }else{
            renderTitleListItems(data)
        }
    }

    /**
     * Drops the last item (the placeholder from loadEpisodes), then appends one EpisodeListItem
     * per carousel entry and a closing SpacerItem. A null list yields only the spacer.
     */
    private fun renderTitleListItems(data: CarouselListEntity, ){

        if(adapter.adapterItemCount > 0) {
            adapter.remove(adapter.adapterItems.size - 1)
        }

        data.carouselDataList?.forEachIndexed { _, itemSource ->
            val moreData = if (itemSource.viewAll == 1) {
                SeeMoreData(visible = true, type = getCarouselType(itemSource), moreId = getCarouselId(itemSource) ?: 0, moreName = itemSource.carouselName)
            } else {
                null
            }
            adapter.add(
                EpisodeListItem(
                    name = itemSource.carouselName ?: getString(R.string.program_list),
                    episodes = itemSource.episodes,
                    callback = this,
                    seeMoreData = moreData
            ))
        }
        adapter.add(SpacerItem())
    }

    /**
     * Observer for episodeList. Header, title, sort label and page count are set only for page 1;
     * later pages only append.
     */
    private fun renderEpisode(data: EpisodeListEntity) {
        if (pageNum == 1) {
            findFragmentView<CollapsingToolbarLayout>(R.id.collapsing)?.title = data.program.title

            if (!data.program.thumbnailUrl.isNullOrEmpty()) {
                // Height is the screen width times 0.5625, truncated; for example, a width of 1080
                // gives a height of 607.
                findFragmentView<ImageView>(R.id.image_header)?.layoutParams =
                    RelativeLayout.LayoutParams(getScreenWidth(), (getScreenWidth() * 0.5625f).toInt())
                findFragmentView<ImageView>(R.id.image_header)?.loadProgramImage(data.program.thumbnailUrl)
            } else {
                findFragmentView<ImageView>(R.id.image_header)?.hide()
            }
            // The sort header is already in the adapter, so the full rebind below is needed for
            // the new header text to appear.
            sortTv.header = data.program.header

            findFragmentView<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()

            // Ceiling of totalCount over 20. For example, 45 gives 2 remainder 5, so 3; 40 gives
            // 2; and 0 gives 0, so page 1 already counts as the last page.
            maxPage = if (data.totalCount % 20 == 0) {
                (data.totalCount / 20)
            } else {
                (data.totalCount / 20) + 1
            }
        }

        // In this branch isLastPage stops scroll paging and the sort control is hidden. The
        // placeholder appended by loadEpisodes stays until renderCarousel's title path removes it.
        if (data.program.viewType == 2 && (data.program.eventFlag != 1) && hasCarousel) {
            isLastPage = true
            sortTv.sortVisible = false
            viewModel.loadCarouselEpisodeList(
                EpisodeListParam("program", programId, viewModel.sortOrder, pageNum)
            )
        } else {
            renderTitleListEpisodes(data)
        }
    }

    /**
     * Replaces the trailing placeholder with this page's EpisodeItems and clears isLoading so the
     * scroll listener can request the next page.
     */
    private fun renderTitleListEpisodes(data: EpisodeListEntity) {

        if(adapter.adapterItemCount > 0) {
            adapter.remove(adapter.adapterItems.size - 1)
        }

        // A null or empty page ends paging even when pageNum is still below maxPage.
        isLastPage = (data.episodes.isNullOrEmpty())
        data.episodes?.map { EpisodeItem(it, false) }?.let {
            adapter.add(it)
        }

        isLoading = false

        // On the final page a SpacerItem becomes the last item. On earlier pages the list ends
        // with an EpisodeItem, and the next loadEpisodes appends its placeholder after it.
        if(pageNum >= maxPage) {
            isLoading = false
            isLastPage = true
            adapter.add(SpacerItem())
            findFragmentView<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
        }

        hideProgress()
    }

    /**
     * Unlike renderTitleListItems, removes nothing, because renderCarousel already dropped the
     * placeholder. The closing spacer is added only when at least one carousel entry exists.
     */
    private fun renderPremiumListItems(data: CarouselListEntity){
        data.carouselDataList?.let {
            if (it.isNotEmpty()) {
                it.forEachIndexed { _, itemSource ->
                    val moreData = if (itemSource.viewAll == 1) {
                        SeeMoreData(
                            visible = true,
                            type = getCarouselType(itemSource),
                            moreId = getCarouselId(itemSource) ?: 0,
                            moreName = itemSource.carouselName
                        )
                    } else {
                        null
                    }

                    adapter.add(
                        EpisodeListItem(
                            name = itemSource.carouselName ?: getString(R.string.program_list),
                            episodes = itemSource.episodes,
                            callback = this,
                            seeMoreData = moreData
                        )
                    )
                }
                adapter.add(SpacerItem())
            }
        }
    }

    /**
     * Builds the non-carousel premium list in this order: first corner section, its episodes and a
     * BlankItem, then the PremiumPageItem, then every other corner with the same trio. Finally the
     * last item is swapped for a SpacerItem; with two or more corners that item is the BlankItem
     * after the last corner.
     */
    private fun renderPremiumItems(data: PremiumPageEntity) {

        // The first corner's SectionItem has no corner id. The click hook recognises it by name
        // and opens the program rather than a corner.
        data.entity.cornerData?.get(0)?.let { corner ->
            adapter.add(
                SectionItem(
                    corner.cornerName.toString(), true
                )
            )
            corner.cornerEpisode?.map { EpisodeItem2(it, false) }?.let {
                adapter.add(it)
            }
            adapter.add(BlankItem())
        }

        adapter.add(
            PremiumPageItem(
                premiumData = data.entity.premiumData
            ) { episodeDetail, download ->
                if (download) {
                    getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(episodeDetail)) {
                        showMessage(getString(R.string.message_need_login))
                    }
                } else {
                    navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(episodeDetail))
                }
            }
        )

        // Index 0 was already rendered above the PremiumPageItem, so it is skipped here. The other
        // corners carry their id as a string for corner navigation.
        data.entity.cornerData?.forEachIndexed { index, element ->
            if (index != 0) {
                adapter.add(
                    SectionItem(
                        element.cornerName.toString(),
                        true,
                        "",
                        element.cornerId.toString()
                    )
                )
                element.cornerEpisode?.map { EpisodeItem2(it, false) }?.let {
                    adapter.add(it)
                }
                adapter.add(BlankItem())
            }
        }

        if(adapter.adapterItemCount > 0) {
            adapter.remove(adapter.adapterItems.size - 1)
        }

        adapter.add(SpacerItem())

        findFragmentView<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()

        hideProgress()
    }

    /**
     * Observer for premiumPage. Clearing first also drops the placeholder from
     * getPremiumProgramDetail, and the note item then becomes the first row.
     */
    private fun renderPremiumPage(data: PremiumPageEntity) {
        adapter.clear()

        if (!data.contentData.thumbnailUrl.isNullOrEmpty()) {
            findFragmentView<ImageView>(R.id.image_header)?.layoutParams =
                RelativeLayout.LayoutParams(getScreenWidth(), (getScreenWidth() * 0.5625f).toInt())
            findFragmentView<ImageView>(R.id.image_header)?.loadProgramImage(data.contentData.thumbnailUrl)
        } else {
            findFragmentView<ImageView>(R.id.image_header)?.hide()
        }

        findFragmentView<CollapsingToolbarLayout>(R.id.collapsing)?.title = data.contentData.title


        noteItem.text = data.contentData.detail.toString()
        adapter.add(noteItem)
        // The carousel branch stores premiumId and premiumData for later clicks, and adds the
        // PlaceholderItem that renderCarousel removes when the carousel arrives.
        if ((data.contentData.viewType == 2) && hasCarousel) {
            isLastPage = true
            premiumId = data.entity.premiumData.nmsPremiumId
            premiumData = data.entity.premiumData
            sortTv.sortVisible = false
            adapter.add(
                PlaceholderItem()
            )
            viewModel.loadCarouselEpisodeList(
                EpisodeListParam("program", programId, viewModel.sortOrder, pageNum)
            )
        } else {
            renderPremiumItems(data)
        }
    }

    /**
     * Id of the first set one among corner, special, serial, program, app carousel and carousel.
     */
    private fun getCarouselId(cornerData: CarouselListEntity.CarouselData): Int? {
        // If every other field is null, carouselId is returned and may itself be null; callers
        // turn that into 0.
        return when {
            cornerData.cornerId != null -> cornerData.cornerId
            cornerData.specialId != null -> cornerData.specialId
            cornerData.serialId != null -> cornerData.serialId
            cornerData.programId != null -> cornerData.programId
            cornerData.appCarouselId != null -> cornerData.appCarouselId
            else -> cornerData.carouselId
        }
    }

    /**
     * Checks fields in the same order as getCarouselId, so type and id always describe the same
     * field. For example, with a null cornerId and a specialId of 5, the result is "special" with
     * id 5.
     */
    private fun getCarouselType(cornerData: CarouselListEntity.CarouselData): String {
        return when {
            cornerData.cornerId != null -> "corner"
            cornerData.specialId != null -> "special"
            cornerData.serialId != null -> "serial"
            cornerData.programId != null -> "program"
            cornerData.appCarouselId != null -> "appCarousel"
            else -> "program"
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_program_detail

    /**
     * Observers are registered here, before onViewCreated issues the first request, so no emission
     * is missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before the ViewModel is built from viewModelFactory.
        appComponent.injectProgramDetail(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java).apply {
            observe(episodeList, ::renderEpisode)
            observe(carouselEpisodeList, ::renderCarousel)
            observe(premiumPage, ::renderPremiumPage)
            observe(follow2, ::updateFollow)
            failure(failureEvent, ::handleFailure)
        }
    }

    /**
     * Rebinds on every return to the screen, and if a login flow was started from the follow
     * button and has succeeded, repeats that tap.
     */
    override fun onResume() {
        super.onResume()
        findFragmentView<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()

        if (postLogin && isLoggedIn()) {
            postLogin = false
            // Triggers the listener from setupRecycler, which now takes the logged-in path and
            // toggles follow.
            findFragmentView<TextView>(R.id.text_followed)?.callOnClick()
        }
    }

    /**
     * Reads the arguments, logs the view, sets up the toolbar and list, then starts the first
     * load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt returns 0 when the id key is missing. A missing title turns into the text "null"
        // through toString.
        programTitle = arguments?.getString(EXTRA_TITLE).toString()
        programId = arguments?.getInt(EXTRA_PROGRAM_ID)!!
        isPremium = arguments?.getBoolean(EXTRA_PREMIUM, true) ?: true
        hasCarousel = arguments?.getBoolean(EXTRA_CAROUSEL, true) ?: true

        val bundle = Bundle()
        bundle.putInt("program_id", programId)
        bundle.putString("program", arguments?.getString(EXTRA_TITLE))

        logEventWithBundle("view_program_detail", bundle)
        sendEventWithParams("programs_detail", "番組詳細", mapOf("program_id" to programId.toString(), "program" to arguments?.getString(EXTRA_TITLE).toString()))

        activityContext.setSupportActionBar(findFragmentView<Toolbar>(R.id.toolbar))
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ico_arrow)
        findFragmentView<CollapsingToolbarLayout>(R.id.collapsing)?.title = programTitle
        setupRecycler()
        // Only regular mode pages on scroll; premium mode loads everything at once.
        if (!setupItem){
            setupScrollListener()
        }

        refreshPage()
    }

    /**
     * Loads the next page when the end of the list is visible. For example, 6 children from
     * position 15 with 21 items gives 21 ≥ 21, so a load is triggered.
     */
    private fun setupScrollListener() {
        findFragmentView<RecyclerView>(R.id.recycler)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val visibleItemCount: Int? = layoutManager?.childCount
                val totalItemCount: Int? = layoutManager?.itemCount
                val firstVisibleItemPosition: Int? = layoutManager?.findFirstVisibleItemPosition()

                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount!! + firstVisibleItemPosition!!) >= totalItemCount!!) {
                        // pageNum is clamped at maxPage or advanced by one before loadEpisodes
                        // reads it.
                        if (pageNum >= maxPage) {
                            pageNum = maxPage
                        } else {
                            ++pageNum
                        }
                        loadEpisodes()
                    }
                }
            }
        })
    }

    private fun setupRecycler() {
        if (programId == 6) {
            findFragmentView<TextView>(R.id.text_followed)?.hide()
        }

        // Follow toggle: a logged-out user is sent to login with postLogin set. Otherwise progress
        // is shown until the toggle callback, or updateFollow, hides it.
        findFragmentView<TextView>(R.id.text_followed)?.setOnClickListener {
            if (!isLoggedIn()) {
                postLogin = true
                navigator.toLogin(activityContext)
                return@setOnClickListener
            }

            showProgress()

            // The name comes from the toolbar title, which renderEpisode or renderPremiumPage set.
            val programName = findFragmentView<CollapsingToolbarLayout>(R.id.collapsing)?.title.toString()
            viewModel.toggleFollow("program", programId, programName) {
                hideProgress()
                activityContext.showUserStatusDialog(it.status, it.available, navigator)
            }
        }

        findFragmentView<RecyclerView>(R.id.recycler)?.apply {
            val fastAdapter = FastAdapter.with(this@ProgramDetailFragment.adapter)
            fastAdapter.addEventHook(object: ClickEventHook<IItem<*>>() {
                // One timestamp is shared by all items in this hook, so any click within 1500 ms
                // of the previous one is ignored. For example, clicks at 10000 and 11200 ms: the
                // second is dropped.
                var lastClick =  0L

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                // Episode rows also register their thumbnail and download views, so onClick can
                // tell them apart by v.id.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return if (viewHolder is EpisodeItem.EpisodeHolder) {
                        mutableListOf(viewHolder.itemView.findViewById<View>(R.id.episodeList_image_thumbnail), viewHolder.itemView.findViewById<View>(R.id.episodeList_image_download))
                    } else super.onBindMany(viewHolder)
                }

                override fun onClick(v: View, pos: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                    if (SystemClock.elapsedRealtime() - lastClick < 1500) {
                        return
                    }
                    lastClick = SystemClock.elapsedRealtime()

                    if (item is SectionItem) {
                        // Only the first corner's name opens the program itself; every other
                        // section opens the corner screen.
                        if (item.header == viewModel.premiumPage.value?.entity?.cornerData?.get(0)?.cornerName) {
                            topListActivity.openProgram(programId, arguments?.getString(EXTRA_TITLE).toString())
                        } else {
                            findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(
                                R.id.action_programDetail_to_corner,
                                bundleOf("CORNER_TITLE" to item.header, "CORNER_ID" to item.newsCategoryId)
                            )
                        }
                    }
                    if (item is PremiumPageItem) {
                        // A tap anywhere on the premium item opens the premium list for premiumId,
                        // which is 0 unless the carousel branch set it.
                        findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(if (isTablet(activityContext)) R.id.premiumListTabletFragment else R.id.premiumListFragment, bundleOf(EXTRA_TITLE to programTitle, EXTRA_PROGRAM_ID to premiumId))
                    }

                    if (item is EpisodeItem){
                        // Only the thumbnail and download views act; any other view id on an
                        // episode row does nothing.
                        when (v.id) {
                            R.id.episodeList_image_thumbnail -> {
                                navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                            }
                            R.id.episodeList_image_download -> {
                                getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(item.episode)) {
                                    showMessage(getString(R.string.message_need_login))
                                }
                            }
                        }
                    }
                }
            })

            // The recycler's adapter is this FastAdapter, which is what the notifyDataSetChanged
            // calls elsewhere reach.
            adapter = fastAdapter
        }

        // Sort header taps arrive here through the shared sortTv instance.
        sortTv.sortClickListener = {
            changeSortOrder()
        }
    }

    /**
     * Rebuilds the list from page 1. The label comes from viewModel.sortOrder, so the header
     * matches the order that is requested.
     */
    private fun refreshPage() {
        pageNum = 1
        adapter.clear()

        if (!setupItem) {
            sortTv.labelRes = if (viewModel.sortOrder == "desc") R.string.program_desc else R.string.program_asc
            adapter.add(sortTv)
            loadEpisodes()
        }else{
            getPremiumProgramDetail()
        }
    }

    /**
     * The placeholder becomes the last item, and a renderer or handleFailure removes it. isLoading
     * blocks duplicate requests from the scroll listener meanwhile.
     */
    private fun loadEpisodes() {
        isLoading = true
        adapter.add(
                PlaceholderItem()
        )
        viewModel.loadEpisodeListProgram(EpisodeListParam("program", programId, viewModel.sortOrder, pageNum))
    }

    /**
     * The current label decides the new order. If labelRes matches neither string, nothing loads
     * and only the header remains.
     */
    private fun changeSortOrder() {
        pageNum = 1
        adapter.clear()
        adapter.add(sortTv)

        when (sortTv.labelRes) {
            R.string.program_asc -> {
                viewModel.sortOrder = "desc"
                sortTv.labelRes = R.string.program_desc
                loadEpisodes()
            }
            R.string.program_desc -> {
                viewModel.sortOrder = "asc"
                sortTv.labelRes = R.string.program_asc
                loadEpisodes()
            }
        }
    }

    /**
     * Switches this fragment to another program in place, then loads like refreshPage; the toolbar
     * title changes only once page 1 renders.
     */
    fun setProgram(id: Int, newTitle: String) {
        pageNum = 1
        adapter.clear()

        this.programId = id
        this.programTitle = newTitle

        if (!setupItem){
            sortTv.labelRes = if (viewModel.sortOrder == "desc") R.string.program_desc else R.string.program_asc
            adapter.add(sortTv)
            loadEpisodes()
        }else{
            getPremiumProgramDetail()
        }
    }

    /**
     * Observer for follow2; the value selects the follow button's drawable.
     */
    private fun updateFollow(data: Int) {
        findFragmentView<TextView>(R.id.text_followed)?.setFollowDrawable(data)
        hideProgress()
    }

    /**
     * The placeholder shows until renderPremiumPage clears the list.
     */
    private fun getPremiumProgramDetail(){
        adapter.add(
                PlaceholderItem()
        )
        viewModel.loadPremiumPage(EpisodeListParam("program", programId))
    }

    /**
     * Rebinds rows so download state is refreshed, except once a carousel has been rendered.
     */
    override fun onDownloadUpdated(download: Download) {
        if (hasInCaro) {
            return
        }
        findFragmentView<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
    }

    /**
     * If the list has items, the failure ends paging and the last item (normally the placeholder)
     * is swapped for a spacer. On an empty list the error is shown and the retry view replaces the
     * recycler.
     */
    private fun handleFailure(failure: Failure) {
        if (adapter.adapterItems.size > 0) {
            isLoading = false
            isLastPage = true
            adapter.remove(adapter.adapterItems.size - 1)
            adapter.add(SpacerItem())

            findFragmentView<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
        } else {
            failure.showError(activityContext)
            findFragmentView<RecyclerView>(R.id.recycler)?.hide()
            findFragmentChildView(R.id.retry_content)?.setInvisibleIf(false)
            hideProgress()
        }
    }

    /**
     * Argument keys, also used when this screen opens another program or premium list.
     */
    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID"
        const val EXTRA_PREMIUM = "EXTRA_PREMIUM"
        const val EXTRA_CAROUSEL = "EXTRA_CAROUSEL"
    }

    /**
     * Routes by the type from getCarouselType. A "program" id equal to premiumId opens the premium
     * list; any other id opens a new program detail with premium and carousel false, so that
     * screen uses regular mode and renders episodes directly.
     */
    override fun onSeeMoreClick(data: SeeMoreData) {
        if(data.type == "appCarousel") {
            findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(R.id.action_programDetail_to_carouselList, bundleOf(
                "TITLE" to data.moreName,
                "IS_PROGRAM_LIST" to true,
                "ID" to data.moreId))
        } else if (data.type == "corner") {
            findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(R.id.action_programDetail_to_corner, bundleOf(
                    "CORNER_TITLE" to data.moreName,
                    "CORNER_ID" to data.moreId.toString()))
        } else if (data.type == "special") {
            findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(R.id.action_programDetail_to_specialList, bundleOf(
                    "EXTRA_ID" to data.moreId))
        } else if (data.type == "serial"){
            findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(R.id.action_programDetail_to_serialList, bundleOf(
                    "SERIAL_ID_DATA" to data.moreId))
        } else if (data.type == "program"){
            if (data.moreId == premiumId){
                findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(if (isTablet(activityContext)) R.id.premiumListTabletFragment else R.id.premiumListFragment, bundleOf(EXTRA_TITLE to programTitle, EXTRA_PROGRAM_ID to premiumId))
            }else{
                findFragmentChildView(R.id.recycler)?.findNavController()?.navigate(if (isTablet(activityContext)) R.id.programDetailsTabletFragment else R.id.programDetailFragment, bundleOf(EXTRA_TITLE to data.moreName, EXTRA_PROGRAM_ID to data.moreId, EXTRA_PREMIUM to false, EXTRA_CAROUSEL to false))
            }
        }
    }

    /**
     * Plays the episode at once; the position and carousel arguments are not used.
     */
    override fun onEpisodeClick(data: EpisodeDetail, position: Int?, positionFromTop: Int?, carouselData : CarouselEventData?) {
        navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(data))
    }

    /**
     * Opens the bottom sheet menu for the episode instead of playing it.
     */
    override fun onEpisodePlay(data: EpisodeDetail) {
        activityContext.showBottomSheetMenu(data)
    }

    /**
     * Reloads from page 1 before the base refresh handling runs.
     */
    override fun onRefresh() {
        refreshPage()
        super.onRefresh()
    }
}
