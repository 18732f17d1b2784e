/*
 * Shows the user's downloaded episodes in a list, with an edit mode for marking and deleting
 * several at once, a sort toggle and an empty state. While resumed, the fragment listens to the
 * download tracker. Every tracker callback, sort change or deletion calls reloadEpisodes, which
 * hands the tracker's list to the view model, and the view model's downloadList feeds
 * renderMoviesList. Selection is stored on each episode's isWatched flag, while the edit-mode
 * switch lives behind setCheckedDownload and isCheckedDownload.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.download.db.DownloadFileDao
import app.download.DownloadTracker
import javax.inject.Inject
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.deepCopy
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isCheckedDownload
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isTestDownloadError
import jp.co.fendevo.webapi.v4.core.extension.logDownloadEvent
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.sendEpisodeEvent
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.sendSimpleEvent
import jp.co.fendevo.webapi.v4.core.extension.setAutoDownloadSort
import jp.co.fendevo.webapi.v4.core.extension.setCheckedDownload
import jp.co.fendevo.webapi.v4.core.extension.setDownloadFragment
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.setVisibilityFlag
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import androidx.media3.exoplayer.offline.Download
import app.ui.BaseFragment

/**
 * Implements the tracker listener so change and refresh events redraw the list; the listener is
 * added in onResume and removed in onPause.
 */
class DownloadListFragment : BaseFragment(), DownloadTracker.DownloadListener {

    private lateinit var viewModel: MyPageViewModel

    @Inject
    lateinit var downloadListAdapter: EpisodeListAdapter2

    /**
     * Holds the list the adapter exposed at the most recent toggle. While edit mode is on,
     * renderMoviesList copies its marks by episode id onto freshly built lists, and
     * setEditMode(false) drops it.
     */
    private var selectedEpisodes: MutableList<EpisodeView>? = null

    /**
     * Resolved on first use, then reused for listener registration, state lookups, removal and as
     * the source list for reloads.
     */
    private val downloadManager: DownloadTracker by lazy {
        getAndroidApplication().downloadUtil.getDownloadTracker()
    }

    override fun getLayoutResId(): Int =
        R.layout.mypage_download_fragment

    /**
     * Returns the position last passed to onInitialState, or -1 if none has arrived.
     */
    override fun getDownloadId(): Int =
        selectedPosition

    /**
     * Any single download change rebuilds the whole list rather than patching one row.
     */
    override fun onDownloadUpdated(download: Download) {
        reloadEpisodes()
    }

    override fun onRefreshAll() {
        reloadEpisodes()
    }

    override fun onInitialState(position: Int) {
        selectedPosition = position
    }

    private var selectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here, before onViewCreated, because setupViews reads the injected
        // adapter.
        appComponent.injectDownloadList(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(MyPageViewModel::class.java)
        observe(viewModel.downloadList, ::renderMoviesList)
    }

    override fun onPause() {
        super.onPause()
        setDownloadFragment(false)
        downloadManager.removeListener(this)
    }

    /**
     * Each resume leaves edit mode, clearing any marks, and rebuilds the list, so selections do
     * not survive leaving the screen.
     */
    override fun onResume() {
        super.onResume()
        logEvent("view_my_download")
        sendNamedEvent("download_list", "ダウンロードリスト")
        setDownloadFragment(true)
        downloadManager.addListener(this)
        setEditMode(false)
        reloadEpisodes()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts outside edit mode so the first render does not restore a saved selection.
        setCheckedDownload(false)
        setupViews()
        setupSortButton()
    }

    /**
     * Switches between the empty state and the list; hideProgress here ends the spinner shown by
     * deleteEpisode or onDeleteRequested.
     */
    private fun renderMoviesList(episodes: MutableList<EpisodeView>) {
        hideProgress()

        // An empty result takes the empty-state path and leaves the adapter's previous episodes in
        // place.
        if (episodes.isEmpty()) {
            showEmptyState()
            return
        }

        findFragmentChildView<View>(R.id.emptyState)?.hide()
        findFragmentView<TextView>(
            R.id.sortButton
        )?.setVisibilityFlag()
        findFragmentView<RecyclerView>(
            R.id.emptyStateList
        )?.setVisibilityFlag()

        // The new list replaces the old one before the sync below, so marks land on the new
        // objects.
        downloadListAdapter.episodes = episodes

        // Restore the checked state of episodes selected before the list was reloaded
        if (isCheckedDownload()) {
            selectedEpisodes?.let {
                syncSelection(it)
            }
        }

        downloadListAdapter.notifyDataSetChanged()
    }

    /**
     * Copies the isWatched mark from the saved list onto adapter episodes with the same id, and
     * refreshes the buttons from the saved count. For example, saved ids 5 (marked) and 7
     * (unmarked) synced onto new ids 5, 7 and 9 mark 5, unmark 7 and leave 9 as built, giving a
     * count of 1, so Delete shows. Saved entries whose id is gone are still counted.
     */
    private fun syncSelection(selectedList: MutableList<EpisodeView>) {
        updateSelectionCount(selectedList.count { it.isWatched })
        downloadListAdapter.episodes.forEach { episode ->
            selectedList.forEach { selected ->
                if (episode.id == selected.id)
                    episode.isWatched = selected.isWatched
            }
        }
    }

    /**
     * Applies the button layout for either mode: Edit shows only outside edit mode, Select all and
     * Cancel only inside it, and Delete stays hidden until updateSelectionCount sees a mark.
     */
    private fun setEditMode(editable: Boolean) {
        setCheckedDownload(editable)
        findFragmentChildView<View>(R.id.editBtn)?.setVisibleOrGone(!editable)
        findFragmentChildView<View>(R.id.selectAllBtn)?.setInvisibleIf(!editable)
        findFragmentChildView<View>(R.id.cancelBtn)?.setVisibleOrGone(editable)
        findFragmentChildView<View>(R.id.deleteBtn)?.setVisibleOrGone(false)
        findFragmentView<ImageView>(
            R.id.selectAllImageView
        )?.isSelected = false
        // Leaving edit mode clears every mark and the saved selection, so the next render starts
        // unselected.
        if (!editable) {
            downloadListAdapter.episodes.forEach { it.isWatched = false }
            selectedEpisodes = null
        }
        downloadListAdapter.notifyDataSetChanged()
    }

    /**
     * Removes every marked download, then rebuilds the list; the marks are read from the adapter
     * before the reload replaces its episodes.
     */
    private fun deleteSelectedEpisodes() {
        downloadListAdapter.episodes.forEach {
            if (it.isWatched) deleteEpisode(it)
        }
        selectedEpisodes?.clear()
        reloadEpisodes()
    }

    /**
     * Swaps Cancel for Delete whenever at least one episode is marked, and back again when none
     * are.
     */
    private fun updateSelectionCount(selectedSize: Int) {
        if (selectedSize > 0) {
            findFragmentChildView<View>(R.id.cancelBtn)?.setVisibleOrGone(false)
            findFragmentView<TextView>(
                R.id.deleteBtn
            )?.setVisibleOrGone(true)
        } else {
            findFragmentChildView<View>(R.id.cancelBtn)?.setVisibleOrGone(true)
            findFragmentView<TextView>(
                R.id.deleteBtn
            )?.setVisibleOrGone(false)
        }
        // The select-all icon shows selected only when the count equals the row count; with an
        // empty list, 0 equals 0 and it is set.
        findFragmentView<ImageView>(
            R.id.selectAllImageView
        )?.isSelected = selectedSize == downloadListAdapter.episodes.size
    }

    /**
     * Opens a downloaded episode or shows a message. Tracker state 0 or 2 shows the
     * download_process_msg text, 3 plays a copy of the episode and records the current sort order,
     * and 4 shows the generic error. Any other value does nothing.
     */
    private fun handleEpisodeClick(movie: EpisodeView) {
        // While isTestDownloadError reports true, every tap shows the generic error and the
        // tracker is not consulted.
        if (isTestDownloadError()) {
            showMessageResId(R.string.error_generic)
            return
        }
        when (downloadManager.getDownloadState(movie.id)) {
            0,
            2 -> {
                showMessageResId(R.string.download_process_msg)
            }
            3 -> {
                navigator.playEpisode(activityContext, movie.deepCopy(), false)
                setAutoDownloadSort(getAndroidApplication().sortOrder)
            }
            4 -> {
                showMessageResId(R.string.error_generic)
            }
        }
    }

    /**
     * In edit mode a tap marks or unmarks the row; otherwise it acts on the episode.
     */
    private fun onItemClicked(movie: EpisodeView, position: Int) {
        if (isCheckedDownload()) {
            toggleSelection(position)
        } else {
            handleEpisodeClick(movie)
        }
    }

    /**
     * Flips the mark at the position, then recounts all rows instead of keeping a running total.
     * It also saves the adapter's list so a reload during editing can restore the marks.
     */
    private fun toggleSelection(position: Int) {
        downloadListAdapter.episodes[position].isWatched =
            !downloadListAdapter.episodes[position].isWatched
        downloadListAdapter.notifyDataSetChanged()
        val count = downloadListAdapter.episodes.count { it.isWatched }
        selectedEpisodes = downloadListAdapter.episodes
        updateSelectionCount(count)
    }

    /**
     * Shows progress, removes the tracker download and logs the deletion. For episodes flagged
     * isDownloadV3 or isDownloadExpired, it also deletes their DownloadFileDao rows. The next
     * renderMoviesList or showEmptyState hides the progress.
     */
    private fun deleteEpisode(episode: EpisodeView) {
        showProgress()
        downloadManager.removeDownload(episode.id)
        logDownloadEvent("delete_download", episode.id)
        sendEpisodeEvent("delete_download", episode.id)
        if (episode.isDownloadV3 || episode.isDownloadExpired) {
            DownloadFileDao(getAndroidApplication()).deleteByEpisodeId(episode.id)
        }
    }

    /**
     * Starts a download of the episode through downloadUtil. Progress appears only when
     * canDeleteContent is true, and the failure callback shows the download error and hides
     * progress.
     */
    private fun onDeleteRequested(episode: EpisodeView, canDeleteContent: Boolean) {
        if (canDeleteContent) {
            showProgress()
        }
        getAndroidApplication().downloadUtil.startDownload(
            activityContext, episode
        ) {
            showMessage(getString(R.string.download_error))
            hideProgress()
        }
    }

    /**
     * Logged-out users get the empty state without the tracker being asked.
     */
    private fun reloadEpisodes() {
        if (isLoggedIn()) viewModel.buildDownloadList(downloadManager.downloadList)
        else showEmptyState()
    }

    private fun showEmptyState() {
        findFragmentView<TextView>(
            R.id.sortButton
        )?.hide()
        findFragmentView<RecyclerView>(
            R.id.emptyStateList
        )?.hide()
        findFragmentChildView<View>(R.id.emptyState)?.setVisibilityFlag()
        hideProgress()
    }

    /**
     * The label names the order a click switches to: with sortOrder "asc" it reads the descending
     * text, otherwise the ascending text.
     */
    private fun setupSortButton() {
        findFragmentView<TextView>(
            R.id.sortButton
        )?.text = getString(
            if (getAndroidApplication().sortOrder == "asc") R.string.download_list_sort_desc
            else R.string.download_list_sort_asc
        )
        findFragmentView<TextView>(
            R.id.sortButton
        )?.setOnClickListener { onSortClicked(it) }
    }

    /**
     * Picks the new order from the current label and flips the label to match. For example, the
     * ascending text sets sortOrder to "asc" and relabels to descending, so the next click sets
     * "desc". A label matching neither text changes nothing, but the list still reloads.
     */
    private fun onSortClicked(view: View) {
        when (findFragmentView<TextView>(
            R.id.sortButton
        )?.text) {
            getString(R.string.download_list_sort_asc) -> {
                findFragmentView<TextView>(
                    R.id.sortButton
                )?.text = getString(R.string.download_list_sort_desc)
                getAndroidApplication().sortOrder = "asc"
            }
            getString(R.string.download_list_sort_desc) -> {
                findFragmentView<TextView>(
                    R.id.sortButton
                )?.text = getString(R.string.download_list_sort_asc)
                getAndroidApplication().sortOrder = "desc"
            }
        }
        reloadEpisodes()
    }

    /**
     * Fills in the empty-state image and texts, attaches the adapter, and connects its callbacks
     * and the edit-bar buttons.
     */
    private fun setupViews() {
        findFragmentChildView<View>(R.id.emptyState)?.setVisibilityFlag()
        findFragmentView<ImageView>(
            R.id.emptyStatePlaceHolderImage
        )?.setImageResource(R.drawable.img_place_holder_mylist)
        findFragmentView<TextView>(
            R.id.emptyStateTitle
        )?.setText(R.string.empty_state_downloaded_text)
        findFragmentView<TextView>(
            R.id.emptyStateMessage
        )?.setText(R.string.empty_state_downloaded_instruct_text)
        findFragmentView<RecyclerView>(
            R.id.emptyStateList
        )?.adapter = downloadListAdapter
        downloadListAdapter.setItemClickListener { movie, position ->
            onItemClicked(
                movie,
                position
            )
        }
        // The position-selected and row-action callbacks both toggle the same mark, so either
        // adapter control selects a row.
        downloadListAdapter.setPositionSelectedListener { position -> onItemCheckChanged(position) }
        // A row's menu action deletes that one episode at once and reloads, outside the
        // multi-select flow.
        downloadListAdapter.setMenuActionListener { episode -> onDeleteEpisode(episode) }
        downloadListAdapter.setRowActionListener { position ->
            onItemCheckToggled(
                position
            )
        }
        downloadListAdapter.setFavoriteToggleListener { episode, canDeleteContent ->
            onDeleteRequested(
                episode,
                canDeleteContent
            )
        }
        findFragmentChildView<View>(R.id.editBtn)?.setOnClickListener { onEditClicked(it) }
        findFragmentChildView<View>(R.id.deleteBtn)?.setOnClickListener { onDeleteConfirmed(it) }
        findFragmentChildView<View>(R.id.cancelBtn)?.setOnClickListener { onEditCancelClicked(it) }
        findFragmentChildView<View>(R.id.selectAllBtn)?.setOnClickListener { onSelectAllClicked(it) }
    }

    private fun onItemCheckChanged(position: Int) {
        toggleSelection(position)
    }

    private fun onItemCheckToggled(position: Int) {
        toggleSelection(position)
    }

    private fun onDeleteEpisode(episode: EpisodeView) {
        deleteEpisode(episode)
        reloadEpisodes()
    }

    private fun onEditClicked(view: View) {
        setEditMode(true)
    }

    /**
     * Deletes first, then leaves edit mode, which clears marks on whatever list the adapter holds
     * at that point.
     */
    private fun onDeleteConfirmed(view: View) {
        deleteSelectedEpisodes()
        setEditMode(false)
    }

    private fun onEditCancelClicked(view: View) {
        setEditMode(false)
    }

    /**
     * Marks or unmarks every row depending on the select-all icon's current state, then refreshes
     * the buttons from the new count.
     */
    private fun onSelectAllClicked(view: View) {
        sendSimpleEvent("delete_all_download")
        if (findFragmentView<ImageView>(
                R.id.selectAllImageView
            )?.isSelected == true
        ) {
            downloadListAdapter.episodes.forEach { it.isWatched = false }
            findFragmentView<ImageView>(
                R.id.selectAllImageView
            )?.isSelected =
                false
        } else {
            downloadListAdapter.episodes.forEach { it.isWatched = true }
            findFragmentView<ImageView>(
                R.id.selectAllImageView
            )?.isSelected =
                true
        }
        val count = downloadListAdapter.episodes.count { it.isWatched }
        updateSelectionCount(count)
        downloadListAdapter.notifyDataSetChanged()
    }
}
