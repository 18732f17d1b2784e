/*
 * Shows the signed-in user's watch history as a paged list backed by MyPageViewModel. onCreate
 * injects and observes the view model, onViewCreated builds the list and PagingScrollListener, and
 * onResume then uses that listener. So the call order matters: resuming before setupList would hit
 * an uninitialised lateinit. Scrolling and refresh request pages through loadPage. Results come
 * back to renderData or handleFailure, which shows the topAlarm warning only when the list is
 * empty. Row taps pass through a click hook that drops rapid repeats and either starts a download
 * or plays the episode.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.exoplayer.offline.Download
import app.ui.items.EpisodeItem2
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.scroll.EndlessRecyclerOnScrollListener
import app.ui.items.SpacerItem3
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findOptionalChild
import jp.co.fendevo.webapi.v4.core.extension.findTypedChild
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import app.ui.ScreenTrackingFragment

/**
 * マイページ内の「視聴履歴」一覧画面。
 */
class WatchHistoryFragment : ScreenTrackingFragment() {

    /**
     * Held by the fragment, so items outlive view recreation; the FastAdapter wrapping it is
     * rebuilt in setupList.
     */
    private val episodeAdapter = ItemAdapter<IItem<*>>()
    /**
     * This is built again in setupList for each new view. The !! throws if the
     * RecyclerView or its layout manager is missing.
     */
    private lateinit var pagingListener: PagingScrollListener
    private lateinit var viewModel: MyPageViewModel

    private fun setupList() {
        pagingListener = PagingScrollListener(this, findTypedChild<RecyclerView>(R.id.recyclerView)?.layoutManager!!)
        // The scroll listener is attached before the adapter is assigned below.
        findTypedChild<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(pagingListener)
        findTypedChild<RecyclerView>(R.id.recyclerView)?.apply {
            val fastAdapter = FastAdapter.with(episodeAdapter).apply {
                // RecyclerViewのアイテムのクリック処理の追加
                addEventHook(object: ClickEventHook<IItem<*>>() {
                    // Shared by every row in this hook, so a tap on any row blocks taps on all
                    // rows for the window.
                    private var lastClickTime = 0L

                    // クリック可能なViewは別途登録する
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return viewHolder.itemView
                    }
                    // Only EpisodeHolder rows register the row body and flipButton, and onClick below
                    // branches on exactly those two ids.
                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                        return if (viewHolder is EpisodeItem2.EpisodeHolder) {
                            mutableListOf<View>(
                                viewHolder.itemView.findViewById(R.id.itemView),
                                viewHolder.itemView.findViewById(R.id.flipButton)
                            )
                        } else super.onBindMany(viewHolder)
                    }

                    // 連続タップは無視する
                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<IItem<*>>,
                        item: IItem<*>
                    ) {
                        fun showResultMessage() {
                            showMessage(getString(R.string.mypage_epg_schedule_success))
                        }

                        val duration = 1500L
                        // Example: accepted tap at 10,000 ms, next at 11,200 gives 1,200 < 1,500
                        // and is dropped without moving lastClickTime, so a tap at 11,600 is
                        // accepted.
                        if (SystemClock.elapsedRealtime() - lastClickTime < duration) {
                            return
                        }
                        lastClickTime = SystemClock.elapsedRealtime()

                        when (item) {
                            is EpisodeItem2 -> {
                                // A registered view whose id is neither flipButton nor itemView
                                // falls through with no action but has still reset lastClickTime.
                                when (v.id) {
                                    R.id.flipButton -> {
                                        // A fresh EpisodeView is built from the item's
                                        // EpisodeDetail on each click.
                                        val epv = EpisodeView().bindEpisodeDetail(item.episode)
                                        getAndroidApplication().downloadUtil.startDownload(activityContext, epv) {
                                            showResultMessage()
                                        }
                                    }
                                    R.id.itemView -> {
                                        navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
                                    }
                                }
                            }
                        }
                    }
                })
            }

            // adapterは設定しないとnullになるので注意
            adapter = fastAdapter
        }
    }

    private fun renderData(list: List<EpisodeDetail>) {
        // set replaces every item, including the spacer from the previous call, so at most one
        // trailing spacer exists.
        episodeAdapter.set(list.map { EpisodeItem2(it) })
        hideProgress()

        // An empty result is shown as the same warning as a failure.
        if (episodeAdapter.adapterItems.isEmpty()) {
            handleFailure(null)
        } else {
            episodeAdapter.add(SpacerItem3())
        }
    }

    private fun handleFailure(f: Failure?) {
        hideProgress()

        // With rows already shown, a failure only hides progress and leaves the list visible.
        if (episodeAdapter.adapterItems.isNotEmpty()) {
            return
        }

        findOptionalChild(R.id.topAlarm)?.show()
        // The same cannot-connect title is used for load failures, empty results and the
        // logged-out case.
        findTypedChild<ImageView>(R.id.warningImageView)?.hide()
        findTypedChild<TextView>(R.id.warningTitleTextView)
            ?.setText(R.string.alert_cannot_connect)
    }

    /**
     * The warning is hidden and the list shown before the request; the outcome arrives through the
     * observers registered in onCreate.
     */
    private fun loadPage(page: Int) {
        showProgress()
        findOptionalChild(R.id.topAlarm)?.hide()
        findTypedChild<RecyclerView>(R.id.recyclerView)?.show()
        viewModel.loadHistoryList(page)
    }

    class PagingScrollListener(
        private val fragment: WatchHistoryFragment,
        layoutManager: RecyclerView.LayoutManager
    ) : EndlessRecyclerOnScrollListener(layoutManager) {
        /**
         * The page number comes from EndlessRecyclerOnScrollListener's own counter.
         */
        override fun onLoadMore(page: Int) {
            fragment.loadPage(page)
        }
    }

    override fun getLayoutResId() = R.layout.fragment_mypage_watch_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appComponent.injectWatchHistory(this)

        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(MyPageViewModel::class.java)
            .apply {
                observeData(historyList, this@WatchHistoryFragment::renderData)
                observeFailure(failureEvent, this@WatchHistoryFragment::handleFailure)
            }
        viewModel.view = activityContext
    }

    override fun onResume() {
        super.onResume()

        // 分析イベントの送信
        logEvent("view_play_history")
        sendNamedEvent("view_list", "視聴履歴ページ")

        // Logged out: items are cleared first so handleFailure sees an empty list and shows the
        // warning.
        if (!isLoggedIn()) {
            // ログイン前
            episodeAdapter.clear()
            handleFailure(null)
        } else {
            // ログイン後
            pagingListener.resetPageCount(1)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupList()
    }

    /**
     * Any download change rebinds the whole list.
     */
    override fun onDownloadUpdated(download: Download) {
        findTypedChild<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        // Page 1 is requested before super.onRefresh runs.
        pagingListener.resetPageCount(1)
        super.onRefresh()
    }
}
