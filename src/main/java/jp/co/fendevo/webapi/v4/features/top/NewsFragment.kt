/*
 * Shows the news tab's category overview from the TopListViewModel shared with the parent
 * HomeFragment. onViewCreated subscribes renderMoviesList to newsData, draws any data already
 * held, then requests page 1 through hideLoading, and pull-to-refresh repeats that request with
 * forceLoad set. Each category becomes a header with a link that opens NewsDetailFragment,
 * followed by its items. On tablets those items form one grouped row, and on phones each item gets
 * its own row. Taps on item views and links go through one click hook that ignores taps within 1.5
 * seconds of the last accepted one.
 */
package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import androidx.media3.exoplayer.offline.Download
import app.ui.items.EpisodeListItem
import app.ui.items.EpisodeItem2
import app.ui.items.SectionItem
import app.ui.items.SpacerItem3
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.refreshRecyclerItems
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.viewOrNull
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.LatestListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.ui.ScreenTrackingFragment

class NewsFragment : ScreenTrackingFragment() {

    companion object {}

    private val itemAdapter = ItemAdapter<IItem<*>>()

    /**
     * Resolved on first use, which is in onViewCreated. The parent must be a HomeFragment, or the
     * cast throws ClassCastException.
     */
    private val viewModelLazy: TopListViewModel by lazy {
        (parentFragment as HomeFragment).viewModel
    }

    private fun setupAdapter() {

        findView<RecyclerView>(R.id.rvEpisodes)?.adapter = FastAdapter.with(itemAdapter).apply {
            addEventHook(object : ClickEventHook<IItem<*>>() {
                // One value shared by every row, so the 1.5 s window covers taps anywhere in the
                // list, not per item.
                private var lastClickTime = 0L
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    if (viewHolder is EpisodeItem2.EpisodeHolder) {
                        return listOf(
                            viewHolder.itemView.findViewById<View>(R.id.iv_thumb_gridItem),
                            viewHolder.itemView.findViewById<View>(R.id.tv_dl_status)
                        )
                    } else if (viewHolder is SectionItem.SectionViewHolder) {
                        // Section headers expose only their go-all link to the hook.
                        return listOf(viewHolder.itemView.findViewById<View>(R.id.tv_go_all))
                    }

                    return super.onBindMany(viewHolder)
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<IItem<*>>,
                    item: IItem<*>
                ) {

                    // For example, after a tap accepted at 10,000 ms, a tap at 11,200 is ignored
                    // (1,200 < 1,500) and one at 11,600 is accepted. Ignored taps don't move the
                    // window.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return
                    }

                    lastClickTime = SystemClock.elapsedRealtime()

                    if (item is EpisodeItem2) {
                        when (v.id) {
                            R.id.iv_thumb_gridItem -> {
                                navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                            }
                            R.id.tv_dl_status -> {
                                getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                            }
                        }

                    }

                    if (item is SectionItem) {
                        if (v.id == R.id.tv_go_all) {
                            // The header text and category id become the detail screen's toolbar
                            // title and category id.
                            navigateToCategory(item.header, item.newsCategoryId)
                        }
                    }

                }
            })
        }

    }

    /**
     * Builds the list from scratch and replaces the adapter contents with set, so each emission
     * redraws all categories. A category with null newsItems still gets its header but no items.
     */
    private fun renderMoviesList(list: List<LatestListEntity.NewsDetail>) {
        val newList = mutableListOf<IItem<*>>()
        list.forEach {

            newList.add(
                SectionItem(
                    header = it.newsCategoryName.toString(),
                    showAll = true,
                    newsCategoryId = it.newsCategoryId.toString()
                )
            )


            // On tablets a single EpisodeListItem holds all of a category's items and reports taps
            // through its callback; a null isDownloadClick counts as a play.
            if (activityContext.isTablet()) {
                it.newsItems?.let { movies ->
                    newList.add(
                        EpisodeListItem(
                            episodes = movies
                        ) { data, isDownloadClick ->
                            playOrDownload(data, isDownloadClick == true)
                        }
                    )
                }

            } else {
                val videoList = it.newsItems?.map { episode ->
                    EpisodeItem2(
                        episode = episode
                    )
                }

                videoList?.let { list ->
                    newList.addAll(list)
                }
            }

        }

        // With no categories the list is left empty and gets no spacer.
        if(!newList.isNullOrEmpty()){
            // Add empty view for last row
            newList.add(SpacerItem3())
        }
        itemAdapter.set(newList)

        hideProgress()
    }

    /**
     * Called from the tablet row callback, which doesn't pass through the click hook's 1.5 s
     * check.
     */
    private fun playOrDownload(episode: EpisodeDetail, isDownloadClick: Boolean) {

        if (isDownloadClick) {
            getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(episode))
        } else {
            navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(episode))
        }
    }

    /**
     * Always requests page 1. forceLoad is cleared right after that call, so a true set by onRefresh
     * covers only this one request.
     */
    private fun hideLoading() {
        // Hides the no-data text and reveals the list before the request, so the view is in its
        // populated state when results arrive.
        viewOrNull(R.id.noDataText)?.hide()
        findView<RecyclerView>(R.id.rvEpisodes)?.setInvisibleIf(false)
        viewModelLazy.refreshNewsList(1)
        viewModelLazy.forceLoad = false
    }

    private fun navigateToCategory(newsCategoryName: String, newsCategoryId: String){
        // The nav controller is found from the list view; if that view isn't available, navigation
        // is skipped.
        val navController: NavController? = findView<RecyclerView>(R.id.rvEpisodes)?.findNavController()
        navController?.navigate(R.id.newsDetailFragment, bundleOf(
                "NEWS_CATEGORY_NAME_DATA" to newsCategoryName,
                "NEWS_CATEGORY_ID_DATA" to newsCategoryId))
    }


    override fun getLayoutResId() = R.layout.fragment_news

    /**
     * Every download change refreshes the list rows through refreshRecyclerItems so
     * download-status views update.
     */
    override fun onDownloadUpdated(download: Download) {
        activityContext.refreshRecyclerItems(findView<RecyclerView>(R.id.rvEpisodes))
    }

    override fun onRefresh() {

        // Must be set before hideLoading, which sends the request and then clears the flag.
        viewModelLazy.forceLoad = true

        hideLoading()

        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appComponent.injectNews(this)

    }

    override fun onResume() {
        super.onResume()

        // Both analytics events fire on every resume, not only on first display.
        logEvent("view_home_news_list")
        sendNamedEvent("top_menu_news", "ニュースメニュー")

        activityContext.refreshRecyclerItems(findView<RecyclerView>(R.id.rvEpisodes))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observes before the direct render below. Data already held by the shared view model is
        // drawn at once, and hideLoading then asks for a fresh page 1.
        observe(viewModelLazy.newsData, ::renderMoviesList)

        setupAdapter()

        viewModelLazy.newsData.value?.let {
            renderMoviesList(it)
        }

        hideLoading()
    }

}
