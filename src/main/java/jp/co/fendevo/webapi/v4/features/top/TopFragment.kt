/*
 * Builds the Home tab's top page as one RecyclerView list from three LiveData values of the
 * parent's view model, and rebuilds the whole list with render() whenever any of them changes.
 * load() resets paging and starts all three loads. A scroll to the bottom fetches the next
 * carousel page, and the pending-request count hides the spinner. Taps on section headers and live
 * cards go through onSectionMore or the host activity. Carousel rows call back into this fragment
 * as a SeeMoreClickListener to open a titled list or play an episode. A recreated view renders the
 * view model's data instead of reloading.
 */
package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.carousel.SeeMoreClickListener
import app.home.pickup.TopClickViewModel
import app.ui.BaseFragment
import app.ui.items.BannerSliderItem
import app.ui.items.EpisodeListItem2
import app.ui.items.LiveEpisodeCardItem
import app.ui.items.SectionItem
import app.ui.items.SpacerItem3
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.model.CarouselEventData
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.SeeMoreData
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

/**
 * The "top" page of the Home tab: the pickup slider, the programs on air now, the premium page
 * link and the top carousels, paged as the list is scrolled to its end. The view model is the
 * parent HomeFragment's; the pickup pages read it through [viewModel].
 */
class TopFragment : BaseFragment(), SeeMoreClickListener {

    override fun getLayoutResId() = R.layout.fragment_top

    /**
     * Resolved on first read, so it must not be touched before the fragment is attached. A parent
     * other than HomeFragment throws ClassCastException here.
     */
    val viewModel: TopListViewModel by lazy { (parentFragment as HomeFragment).viewModel }

    private val itemAdapter = ItemAdapter<IItem<*>>()
    /**
     * Carousel page last requested: load() resets it to 1 and each bottom-reached scroll adds one.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectTop(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list, its click hook and its scroll listener are set up before observing, so they
        // are in place when items first arrive.
        setupList()

        observe(viewModel.topCarouselList) { render() }
        observe(viewModel.pickupList) { render() }
        observe(viewModel.liveProgramData) { render() }
        // The pickup and carousel loads each count one down; the spinner goes when both are in.
        observe(viewModel.pendingRequests) { if (it == 0) hideProgress() }
        // Tapping the Home title again scrolls this page back to its top.
        val topClick = ViewModelProvider(requireActivity())[TopClickViewModel::class.java]
        // The flag is reset after scrolling, so a value held by the activity-scoped view model
        // does not scroll the list again when the observer re-attaches.
        observe(topClick.isTopClicked) { clicked ->
            if (clicked) {
                findFragmentView<RecyclerView>(R.id.holder)?.scrollToPosition(0)
                topClick.setTopClicked(false)
            }
        }

        // A null carousel list means no load has finished yet. Otherwise the data the view model
        // already holds is rendered without new requests, for example when only the view was
        // recreated.
        if (viewModel.topCarouselList.value == null) load() else render()
    }

    override fun onResume() {
        super.onResume()
        logEvent("view_home_top")
    }

    override fun onRefresh() {
        load()
        super.onRefresh()
    }

    private fun load() {
        showProgress()
        page = 1
        // Set before any request starts, so a response that comes back at once counts down from 2
        // and not from an old value.
        viewModel.pendingRequests.value = 2
        viewModel.refreshPickup()
        viewModel.refreshTopCarousel(page)
        viewModel.refreshLiveNotifyList()
    }

    private fun setupList() {
        findFragmentView<RecyclerView>(R.id.holder)?.let { list ->
            list.layoutManager = LinearLayoutManager(activityContext)
            list.adapter = FastAdapter.with(itemAdapter).apply {
                addEventHook(object : ClickEventHook<IItem<*>>() {
                    // For section headers only the more button is the click target, so taps
                    // elsewhere on a header do nothing. For every other row the whole item view is
                    // the target.
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                        if (viewHolder is SectionItem.SectionViewHolder) viewHolder.itemView.findViewById(R.id.more_button)
                        else viewHolder.itemView

                    // Item types other than these two fall through the when and do nothing here.
                    override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                        when (item) {
                            is SectionItem -> onSectionMore(item)
                            is LiveEpisodeCardItem -> (activityContext as? TopListActivity)?.openLiveProgram(
                                item.liveProgram.liveProgramId.toString(), item.liveProgram.liveRegularProgramId
                            )
                        }
                    }
                })
            }
            // The next page of carousels loads when the list can scroll no further down.
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // dy > 0 skips upward scrolls and layout passes. canScrollVertically(1) being
                    // false means the list is at its bottom. isLastPage, kept by the view model,
                    // stops further requests.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && !viewModel.isLastPage) {
                        page += 1
                        viewModel.refreshTopCarousel(page)
                    }
                }
            })
        }
    }

    private fun onSectionMore(item: SectionItem) {
        // With no HomeFragment parent the tap is dropped. cType picks the target: "live" opens the
        // live tab, "premium" opens premiumUrl only when it is non-empty, and any other value goes
        // to onCategorySelected.
        val home = parentFragment as? HomeFragment ?: return
        when (item.cType) {
            "live" -> home.showLiveTab()
            "premium" -> viewModel.premiumUrl?.takeIf { it.isNotEmpty() }?.let {
                navigator.sendLink(activityContext, item.header, it)
            }
            else -> home.onCategorySelected(item.cType)
        }
    }

    private fun render() {
        val items = mutableListOf<IItem<*>>()

        // The list order is fixed here: slider, programs section, premium link, carousels, closing
        // spacer. An empty pickup list adds no slider.
        viewModel.pickupList.value?.takeIf { it.isNotEmpty() }?.let { items += BannerSliderItem(this, it) }

        // Programs on the air now, with a link to the live tab.
        viewModel.liveProgramData.value?.programs?.filter { it.liveStatus == 3 }?.takeIf { it.isNotEmpty() }?.let { onAir ->
            items += SectionItem(getString(R.string.program_modal_on_the_air), true, "live")
            // Only programs whose liveStatus is 3 get a card under the header. If none match,
            // neither the header nor any card is added.
            onAir.forEach { items += LiveEpisodeCardItem(it) }
        }

        // The premium entry is only a header with its more button; the tap is handled by
        // onSectionMore.
        if (!viewModel.premiumUrl.isNullOrEmpty()) {
            items += SectionItem(getString(R.string.home_premium), true, "premium")
        }

        viewModel.topCarouselList.value?.forEach { carousel ->
            val detail = carousel.carouselDetail
            // One row per carousel. A missing carouselDetail gives a null name and id 0. The
            // see-more flag is true only when viewAll equals 1, and hasMore is true for every
            // carousel.
            items += EpisodeListItem2(
                name = detail?.carouselName,
                episodes = carousel.episodeList,
                callback = this,
                seeMoreData = SeeMoreData(detail?.viewAll == 1, "carousel", detail?.carouselId ?: 0, detail?.carouselName),
                hasMore = true
            )
        }

        // The spacer is added only after some content, so an empty result leaves the list
        // completely empty.
        if (items.isNotEmpty()) items += SpacerItem3()
        // set replaces all items, so each render rebuilds the list from the current LiveData
        // values.
        itemAdapter.set(items)
    }

    override fun onSeeMoreClick(data: SeeMoreData) {
        // The titled list gets the carousel name and id from SeeMoreData. If the list view is
        // gone, nothing happens.
        findFragmentView<RecyclerView>(R.id.holder)?.findNavController()?.navigate(
            R.id.action_titled_list, bundleOf("TITLE" to data.moreName, "ID" to data.moreId)
        )
    }

    override fun onEpisodeClick(data: EpisodeDetail, position: Int?, positionFromTop: Int?, carouselData: CarouselEventData?) {
        // Position and carousel data are ignored, and a tap plays the episode at once.
        onEpisodePlay(data)
    }

    override fun onEpisodePlay(data: EpisodeDetail) {
        // The EpisodeDetail is converted with EpisodeView.bindEpisodeDetail before the navigator
        // starts playback.
        navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(data))
    }
}
