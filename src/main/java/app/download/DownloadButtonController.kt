/*
 * Drives the download button views inside a container for one episode. It reads the episode's
 * Download from DownloadTracker, then sets the state text, description text, button image and
 * clickability for that download's state. While a download is queued or running, a single Runnable
 * on the main handler reruns the binding every second to update progress. When the button is
 * clickable, tapping it opens a bottom sheet whose options start a download, delete the stored
 * download or just close. updateEpisode is the entry point; setContainer only redirects later
 * bindings, and cancelRefresh stops the repeating refresh.
 */
package app.download

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.exoplayer.offline.Download
import app.download.db.DownloadFileDao
import app.ui.BaseActivity
import app.util.toPercent
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.CircularProgressIndicator
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.createMainHandler
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.findViewAs
import jp.co.fendevo.webapi.v4.core.extension.getDownloadedEpisode
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.inflateView
import jp.co.fendevo.webapi.v4.core.extension.isCheckedDownload
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isOffline
import jp.co.fendevo.webapi.v4.core.extension.isTestDownloadError
import jp.co.fendevo.webapi.v4.core.extension.logEpisodeIdEvent
import jp.co.fendevo.webapi.v4.core.extension.postDelayed2
import jp.co.fendevo.webapi.v4.core.extension.sendEpisodeEvent
import jp.co.fendevo.webapi.v4.core.extension.setChildrenVisibility
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

/**
 * allowAction and isCheckedDownload together switch on action mode, in which queued or running
 * downloads show no image, progress or arrow. When autoRefresh is true, every logged-in
 * updateEpisode schedules another one a second later.
 */
class DownloadButtonController(
    private val downloadTracker: DownloadTracker,
    container: ViewGroup?,
    private var episode: EpisodeView? = null,
    private var allowAction: Boolean = false,
    private var autoRefresh: Boolean = false
) {
    private var handler = createMainHandler()
    private var container: ViewGroup? = container
    /**
     * A single Runnable instance lets removeCallbacks in cancelRefresh and scheduleRefresh find
     * and drop exactly the pending refresh.
     */
    private val refreshRunnable = Runnable(::refreshState)

    /**
     * Binds right away with the constructor's episode, so the views reflect the tracker's state as
     * soon as the controller exists.
     */
    init {
        handler = createMainHandler()
        updateEpisode()
    }

    private fun refreshState() {
        updateEpisode()
    }

    /**
     * Every call first resets the views: the button is not clickable, and the arrow and progress
     * are hidden. Each status therefore starts from the same baseline. Null or a state not
     * named below means no download.
     */
    private fun bindState(download: Download?, container: ViewGroup?) {
        if (container == null) {
            return
        }
        container.findViewAs<ImageView>(R.id.download_button)?.isClickable = false
        container.findView<View>(R.id.download_arrow)?.hide()
        container.findView<View>(R.id.download_progress)?.hide()
        container.setChildrenVisibility()
        // A drawableId of 0 clears the button image. That happens when stopped, and when queued or
        // downloading with the action enabled.
        var drawableId = when (download?.state) {
            // Stopped shows resume text and no button image. The arrow is shown only outside
            // action mode.
            Download.STATE_STOPPED -> {
                updateAuxVisibility(container)
                container.findViewAs<TextView>(R.id.download_state_text)?.setText(R.string.download_state_stopped)
                container.findViewAs<TextView>(R.id.download_desc_text)?.setText(R.string.download_desc_resume)
                0
            }

            // Queued and downloading share the progress binding. The image is cleared only in
            // action mode, otherwise the download_state drawable is used.
            Download.STATE_QUEUED, Download.STATE_DOWNLOADING -> {
                bindProgressState(download, container)
                if (isActionEnabled()) {
                    0
                } else {
                    R.drawable.download_state
                }
            }

            Download.STATE_FAILED -> {
                container.findViewAs<TextView>(R.id.download_state_text)?.setText(R.string.download_state_error)
                container.findViewAs<TextView>(R.id.download_desc_text)?.setText(R.string.download_desc_retry)
                R.drawable.download_state_error
            }

            Download.STATE_COMPLETED -> {
                bindIdleState(download, container)
            }

            else -> {
                container.findViewAs<TextView>(R.id.download_state_text)?.setText(
                    if (episode!!.isDownloadable()) {
                        R.string.download_state_idle
                    } else {
                        R.string.download_state_unavailable
                    }
                )
                container.findViewAs<TextView>(R.id.download_desc_text)?.setText(
                    if (episode!!.isDownloadable()) {
                        R.string.download_desc_download
                    } else {
                        R.string.download_state_unavailable
                    }
                )
                if (episode!!.isDownloadable()) {
                    R.drawable.download_idle
                } else {
                    R.drawable.download_unavailable
                }
            }
        }
        // The image is applied after the when, so the two overrides below replace it when they
        // match.
        container.findViewAs<ImageView>(R.id.download_button)?.setImageResource(drawableId)

        // These overrides apply only when the tracker has no download. If both flags are true, the
        // V3 error wins and the expired branch is skipped.
        if (download == null && episode?.isDownloadV3 == true) {
            container.findViewAs<TextView>(R.id.download_state_text)
                ?.setText(R.string.download_state_error)
            container.findViewAs<ImageView>(R.id.download_button)
                ?.setImageResource(R.drawable.download_state_error)

        } else if (download == null && episode?.isDownloadExpired == true) {
            container.findViewAs<TextView>(R.id.download_state_text)?.setText(R.string.download_state_expired)
            container.findViewAs<TextView>(R.id.download_desc_text)?.setText(R.string.download_state_available)
            container.findViewAs<ImageView>(R.id.download_button)?.setImageResource(R.drawable.download_expired)
            container.findViewAs<ImageView>(R.id.download_button)?.isClickable = true
            container.findViewAs<ImageView>(R.id.download_button)
                ?.setOnSafeClick { onRetryClicked(container, it) }
        }
    }

    /**
     * Call this when the views go away; otherwise the refresh keeps reposting itself while
     * autoRefresh is set or a download is in progress.
     */
    fun cancelRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Only stores the container. Nothing is rebound until the next updateEpisode.
     */
    fun setContainer(containerView: ViewGroup?) {
        this.container = containerView
    }

    /**
     * With no argument it rebinds the current episode. Only the logged-in path reads the tracker,
     * sets click handlers or schedules refreshes. A null episode falls to the idle branch whether
     * or not the user is logged in. A logged-out, non-downloadable episode shows unavailable.
     */
    fun updateEpisode(episodeView: EpisodeView? = episode) {
        if (isLoggedIn() && episodeView != null) {
            episode = episodeView
            // bindProgressState posts without removing, so clearing the pending run first keeps at
            // most one refresh queued.
            cancelRefresh()
            bindState(downloadTracker.getDownload2(episodeView.id), container)
            if (autoRefresh) {
                scheduleRefresh()
            }
        } else if (episodeView != null && !episodeView.isDownloadable()) {
            container?.findViewAs<ImageView>(R.id.download_button)
                ?.setImageResource(R.drawable.download_unavailable)
            container?.findViewAs<TextView>(R.id.download_state_text)
                ?.setText(R.string.download_state_unavailable)
            container?.findViewAs<TextView>(R.id.download_desc_text)
                ?.setText(R.string.download_state_unavailable)
        } else {
            container?.findViewAs<ImageView>(R.id.download_button)
                ?.setImageResource(R.drawable.download_idle)
            container?.findViewAs<TextView>(R.id.download_state_text)
                ?.setText(R.string.download_state_idle)
            container?.findViewAs<TextView>(R.id.download_desc_text)
                ?.setText(R.string.download_desc_download)
        }
    }

    /**
     * Only reached from the expired branch of bindState, which ran with a non-null container and
     * episode.
     */
    private fun onRetryClicked(containerView: ViewGroup?, view: View) {
        showBottomSheet(containerView!!, episode!!, downloadTracker)
    }

    /**
     * Returns the drawable for a completed download. Past the download window, the button becomes
     * clickable and opens the sheet for the downloaded episode. isTestDownloadError replaces the
     * text and image with the error ones but keeps that click. For example, a completed download
     * still inside the window shows completed and pending with download_pending, and it is not
     * clickable.
     */
    private fun bindIdleState(download: Download, containerView: ViewGroup?): Int {
        if (getDownloadedEpisode(download).isPastDownloadWindow(downloadTracker)) {
            containerView?.findViewAs<ImageView>(R.id.download_button)?.isClickable = true
            containerView?.findViewAs<ImageView>(R.id.download_button)?.setOnSafeClick {
                onDownloadClicked(containerView, download, it)
            }
            containerView?.findViewAs<TextView>(R.id.download_desc_text)
                ?.setText(R.string.download_state_available)
        }
        return if (isTestDownloadError()) {
            containerView?.findViewAs<TextView>(R.id.download_state_text)
                ?.setText(R.string.download_state_error)
            containerView?.findViewAs<TextView>(R.id.download_desc_text)
                ?.setText(R.string.download_desc_retry)
            R.drawable.download_state_error
        } else {
            containerView?.findViewAs<TextView>(R.id.download_state_text)
                ?.setText(R.string.download_state_completed)
            if (getDownloadedEpisode(download).isPastDownloadWindow(downloadTracker)) {
                R.drawable.download_expired
            } else {
                containerView?.findViewAs<TextView>(R.id.download_desc_text)
                    ?.setText(R.string.download_state_pending)
                R.drawable.download_pending
            }
        }
    }

    private fun onDownloadClicked(containerView: ViewGroup, download: Download, view: View) {
        showBottomSheet(containerView, getDownloadedEpisode(download), downloadTracker)
    }

    /**
     * Each option handler receives the dialog and dismisses it. When isHomeList is true, the
     * handlers then reopen the activity's bottom sheet menu.
     */
    fun showBottomSheet(
        viewGroup: ViewGroup,
        episodeView: EpisodeView,
        downloadTracker: DownloadTracker,
        isHomeList: Boolean = false
    ) {
        val layout = viewGroup.inflateView(R.layout.download_popup_select)
        val dialog = BottomSheetDialog(viewGroup.context)
        dialog.setOnShowListener { onSheetShown(it) }
        layout.findView<View>(R.id.download_text)?.setOnSafeClick {
            onPrimaryClicked(
                viewGroup, dialog, isHomeList, episodeView, it
            )
        }
        layout.findView<View>(R.id.download_delete_text)?.setOnSafeClick {
            onDeleteConfirmed(
                viewGroup, episodeView, downloadTracker, dialog, isHomeList, it
            )
        }
        layout.findView<View>(R.id.download_cancel_text)?.setOnSafeClick {
            onCancelClicked(
                dialog, isHomeList, viewGroup, it
            )
        }
        dialog.setContentView(layout)
        dialog.show()
    }

    /**
     * Clears the background of the sheet's design_bottom_sheet frame, so only the inflated layout
     * draws.
     */
    private fun onSheetShown(di: DialogInterface) {
        (di as BottomSheetDialog).findViewById<View>(R.id
            .design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Offline shows a message. Otherwise the lambda is handed to postDelayed2 with a 1000 ms
     * delay. The sheet is dismissed in every case, even when no BaseActivity is found in the
     * context chain.
     */
    private fun onPrimaryClicked(
        viewGroup: ViewGroup,
        dialog: BottomSheetDialog,
        isHomeList: Boolean,
        episodeView: EpisodeView,
        view: View
    ) {
        findActivity(viewGroup.context)?.let { activity ->
            if (isOffline(activity)) {
                activity.showMessageResId(R.string.offline_do_delete)
            } else {
                {
                    showDeleteDialog(activity, episodeView)
                }.postDelayed2(1000L)
            }
            if (isHomeList) {
                activity.showBottomSheetMenu()
            }
        }
        dialog.dismiss()
    }

    /**
     * Asks the application's downloadUtil to start a download for the episode. The given callback
     * shows the download_popup_delete message.
     */
    private fun showDeleteDialog(activity: BaseActivity, episodeView: EpisodeView) {
        activity.getAndroidApplication().downloadUtil.startDownload(activity, episodeView) {
            showDeleteMessage(activity)
        }
    }

    private fun showDeleteMessage(activity: BaseActivity) {
        activity.showMessageResId(R.string.download_popup_delete)
    }

    /**
     * Removing before posting keeps one pending refresh however often this is called, one second
     * after the last call.
     */
    fun scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 1000L)
    }

    /**
     * Outside action mode, this posts a refresh one second out and shows the progress view.
     * download!! holds because only the queued and downloading branch calls it.
     */
    private fun bindProgressState(download: Download?, containerView: ViewGroup?) {
        if (!isActionEnabled()) {
            handler.postDelayed(refreshRunnable, 1000L)
        }
        containerView?.findView<View>(R.id.download_progress)
            ?.setVisibleOrGone(!isActionEnabled())
        containerView?.findViewAs<CircularProgressIndicator>(R.id.download_progress)
            ?.setProgress(toPercent(download!!.percentDownloaded))
        containerView?.findViewAs<TextView>(R.id.download_state_text)
            ?.setText(R.string.download_state)
        containerView?.findViewAs<TextView>(R.id.download_desc_text)
            ?.setText(R.string.download_desc_cancel)
    }

    /**
     * The arrow is visible only outside action mode.
     */
    private fun updateAuxVisibility(container: ViewGroup?) {
        container?.findView<View>(R.id.download_arrow)?.setVisibleOrGone(!isActionEnabled())
    }

    private fun isActionEnabled() = isCheckedDownload() && allowAction

    /**
     * Returns a Download.STATE_* value. It returns null when logged out, with no episode, or when
     * the tracker has no download for the id.
     */
    fun getDownloadState(episodeView: EpisodeView?): Int? {
        return if (isLoggedIn() && episodeView != null) {
            downloadTracker.getDownload2(episodeView.id)?.state
        } else {
            null
        }
    }

    /**
     * First resets this controller's own container (not viewGroup) to the idle look. It then
     * deletes the DAO rows for the episode, removes it from the tracker, logs and sends
     * delete_download, and notifies listeners before dismissing.
     */
    private fun onDeleteConfirmed(
        viewGroup: ViewGroup,
        episodeView: EpisodeView,
        downloadTracker: DownloadTracker,
        dialog: BottomSheetDialog,
        isHomeList: Boolean,
        view: View
    ) {
        container?.findViewAs<ImageView>(R.id.download_button)
            ?.setImageResource(R.drawable.download_idle)
        container?.findViewAs<TextView>(R.id.download_desc_text)
            ?.setText(R.string.download_desc_download)
        container?.findViewAs<ImageView>(R.id.download_button)?.isClickable = false

        val dao: DownloadFileDao = DownloadFileDao(viewGroup.context)
        dao.deleteByEpisodeId(episodeView.id)

        downloadTracker.removeDownload(episodeView.id)
        logEpisodeIdEvent("delete_download", episodeView.id)
        sendEpisodeEvent("delete_download", episodeView.id)
        this.downloadTracker.notifyDefaultListeners()
        dialog.dismiss()

        if (isHomeList) {
            findActivity(viewGroup.context)?.let { activity ->
                activity.showBottomSheetMenu()
            }
        }
    }

    /**
     * Only closes the sheet. Nothing in the tracker or the views changes.
     */
    private fun onCancelClicked(
        dialog: BottomSheetDialog, isHomeList: Boolean, viewGroup: ViewGroup, view: View
    ) {
        dialog.dismiss()
        if (isHomeList) {
            findActivity(viewGroup.context)?.let { activity ->
                activity.showBottomSheetMenu()
            }
        }
    }

    /**
     * Walks the baseContext chain until it finds a BaseActivity. It returns null once a context is
     * not a ContextWrapper, which also ends the recursion.
     */
    private fun findActivity(context: Context?): BaseActivity? {
        if (context is ContextWrapper) {
            return if (context is BaseActivity) {
                context
            } else {
                findActivity(context.baseContext)
            }
        }
        return null
    }
}
