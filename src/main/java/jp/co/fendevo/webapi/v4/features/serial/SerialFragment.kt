/*
 * Shows a paged list of serials in a RecyclerView built from a FastAdapter over one ItemAdapter,
 * and gets its pages from SerialViewModel. onCreate creates the view model and subscribes
 * renderSerial to its episodes and handleFailure to its failure events. onViewCreated then sets up
 * click hooks and a scroll listener, and either renders data the view model already holds or
 * requests the current page. The flags loading, endReached and loaderShown are shared by the
 * scroll listener, showSerials, renderSerial and handleFailure. They stop duplicate page requests
 * and track a trailing PlaceholderItem row.
 */
package jp.co.fendevo.webapi.v4.features.serial

import app.download.DownloadTracker
import androidx.media3.exoplayer.offline.Download
import app.ui.ScreenTrackingFragment
import app.ui.items.PlaceholderItem
import app.ui.items.SerialDetailItem
import app.ui.items.SpacerItem3
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeSerials
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.SerialEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class SerialFragment : ScreenTrackingFragment() {
    private lateinit var viewModel: SerialViewModel

    /**
     * Set by showSerials and cleared by renderSerial, so the scroll listener cannot request a page
     * while one is pending.
     */
    private var loading = false
    /**
     * Becomes true when a page arrives empty or a failure happens with rows already shown; while
     * true, scrolling requests nothing more.
     */
    private var endReached = false
    /**
     * Marks that a PlaceholderItem was appended as the last row, so renderSerial knows to drop it.
     */
    private var loaderShown = false

    private val adapter = ItemAdapter<GenericItem>()

    override fun getLayoutResId(): Int = R.layout.fragment_serial

    /**
     * Rebinds every row so each row's download button reflects the new download state.
     */
    override fun onDownloadUpdated(download: Download) {
        findFragmentView<RecyclerView>(R.id.recyclerview)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Resets to page 1 before the base refresh handling runs.
     */
    override fun onRefresh() {
        reload()

        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSerial(this)

        // ViewModelの生成
        viewModel = ViewModelProvider(this, viewModelFactory).get(SerialViewModel::class.java)

        // Registered in onCreate, so every new value and failure from the view model passes
        // through renderSerial or handleFailure.
        observeSerials(viewModel.episodes) { renderSerial(it) }
        observeFailure(viewModel.failureEvent) { handleFailure(it) }
    }

    override fun onResume() {
        super.onResume()

        logEvent("view_series_list")
        sendNamedEvent("series", "連載タブ")

        // Rebinds rows so changes made while the screen was away, such as finished downloads,
        // appear on return.
        findFragmentView<RecyclerView>(R.id.recyclerview)?.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findFragmentView<TextView>(R.id.title)?.text = getString(R.string.active_series_list)

        findFragmentView<View>(R.id.cv_search_button)?.setOnSafeClick {
            findFragmentView<View>(R.id.cv_search_button)?.findNavController()?.navigate(
                R.id.actionSearchFragment
            )
        }

        setToolbar(findFragmentView<Toolbar>(R.id.toolbar))

        // アイテム内ボタンのクリックハンドラを設定
        findFragmentView<RecyclerView>(R.id.recyclerview)?.adapter = FastAdapter.with(adapter).apply {
            // Routes clicks on the buttons inside each serial row to onClick below.
            addEventHook(
                object : ClickEventHook<SerialDetailItem>() {
                    // For serial rows, binds the casters, play and download views so each one
                    // raises onClick. Other holders keep the library default.
                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? =
                        if (viewHolder is SerialDetailItem.SerialDetailHolder) {
                            listOf(
                                viewHolder.itemView.findViewById<View>(R.id.serial_casters),
                                viewHolder.itemView.findViewById<View>(R.id.episode_play),
                                viewHolder.itemView.findViewById<View>(R.id.episode_download)
                            )
                        } else {
                            super.onBindMany(viewHolder)
                        }

                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                        viewHolder.itemView

                    // Dispatches on the clicked view's id. Any other id does nothing.
                    override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<SerialDetailItem>, item: SerialDetailItem) {
                        when (v.id) {
                            R.id.serial_casters -> {
                                findFragmentView<RecyclerView>(
                                    R.id.recyclerview
                                )?.findNavController()?.navigate(
                                    R.id.actionSerialDetailFragment,
                                    bundleOf("SERIAL_ID_DATA" to item.serialId)
                                )
                            }
                            R.id.episode_download -> {
                                // Both download and play use the serial's first episode, so
                                // listEpisode must hold at least one entry for these buttons.
                                getAndroidApplication().downloadUtil.startDownload(
                                    activityContext,
                                    EpisodeView().bindEpisodeDetail(item.listEpisode[0]),
                                    retryCallback = { showMessage(getString(R.string.regist_download)) }
                                )
                            }
                            R.id.episode_play -> {
                                navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.listEpisode[0]))
                            }

                        }
                    }
                }
            )
        }

        // 取得済みのデータがなければ読み込む
        val serials = viewModel.episodes.value
        // If the view model still holds data, for example after the view was recreated, it is
        // shown without a new request. The progress indicator appears only for a real first load.
        if (serials != null) {
            renderSerial(serials)
        } else {
            showProgress()
            viewModel.getSerial(viewModel.page)
        }

        // 末尾までスクロールしたら次のページを読み込む
        findFragmentView<RecyclerView>(R.id.recyclerview)?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    val visibleItemCount = layoutManager?.childCount
                    val totalItemCount = layoutManager?.itemCount
                    val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

                    if (!loading && !endReached) {
                        // Loads more when the last visible row reaches the end. Example: 5 visible
                        // rows starting at position 15 with 20 items gives 5 + 15 = 20 >= 20, so
                        // the next page is requested.
                        if (visibleItemCount!! + firstVisibleItemPosition!! >= totalItemCount!!) {
                            // The placeholder shows a loading row at the bottom until renderSerial
                            // or handleFailure removes it.
                            adapter.add(PlaceholderItem())
                            loaderShown = true
                            viewModel.page++
                            showSerials()
                        }
                    }
                }
            })
    }

    /**
     * Goes back to page 1 and empties the list before fetching again.
     */
    private fun reload() {
        viewModel.page = 1

        adapter.clear()

        showProgress()
        showSerials()
    }

    private fun handleFailure(failure: Failure) {
        // With no rows, the failure is shown as a dialog and the error view replaces the list.
        // With rows present, scrolling stops and the last row, normally the placeholder, is
        // removed. A spacer is added if rows remain. Example: 11 rows including the placeholder
        // leaves 10 rows plus a spacer.
        if (adapter.adapterItems.size <= 0) {
            failure.showErrorDialog(this)

            findFragmentView<RecyclerView>(R.id.recyclerview)?.hide()
            findFragmentChildView<View>(R.id.error_view)?.setInvisibleIf(false)
        } else {
            endReached = true
            adapter.remove(adapter.adapterItems.size - 1)
            if (adapter.adapterItems.isNullOrEmpty().not()) {
                adapter.add(SpacerItem3())
            }
        }
        hideProgress()
    }

    private fun renderSerial(serials: List<SerialEntity.Serial>) {
        // Replaces the whole list with one SerialDetailItem per serial. Each item gets a callback
        // that opens the caster detail screen for the tapped caster id.
        adapter.set(
            serials.map { item ->
                SerialDetailItem(
                    item.serializeId, item.serializeTitle, item.listEpisode, item.casters
                ) { id ->
                    findFragmentChildView<View>(R.id.recyclerview)?.findNavController()?.navigate(
                        R.id.actionCasterDetailFragment,
                        bundleOf("CASTER_ID_DATA" to id)
                    )
                }
            }
        )
        // Drops the trailing row only if a placeholder was added and the adapter still has more
        // rows than serials after the set.
        if (loaderShown && adapter.adapterItems.size > serials.size) {
            adapter.remove(adapter.adapterItems.size - 1)
        }
        loaderShown = false
        loading = false
        // An empty list means no further pages, so endReached stays set until a non-empty list
        // arrives.
        endReached = serials.isEmpty()
        hideProgress()
    }

    /**
     * Requests viewModel.page and marks the request in flight. It then hides any error view and
     * shows the list again, so the screen recovers after an earlier failure.
     */
    private fun showSerials() {
        loading = true
        viewModel.getSerial(viewModel.page)

        findFragmentChildView<View>(R.id.error_view)?.hide()
        findFragmentView<RecyclerView>(R.id.recyclerview)?.setInvisibleIf(false)
    }
}
