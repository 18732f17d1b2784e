/*
 * Turns a mutable list of EpisodeView items into list rows. Each row is bound to a holder that
 * carries the download tracker and a download button controller, which is built on first use.
 * Binding fills the texts and badges and loads the thumbnail, or fetches the episode detail first
 * when there is no thumbnail URL. It then reads the error, downloading, completed and expired
 * states from the tracker to choose the status label, the layout and the click handling. Row taps,
 * menu clicks, delete-row clicks and bottom-sheet buttons are passed to listener lambdas the
 * caller sets; each one starts as a no-op. Recycling clears the image, the expired text and the
 * click listeners that binding installed.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.media3.ui.DefaultTimeBar
import androidx.recyclerview.widget.RecyclerView

import app.download.DownloadButtonController
import app.download.DownloadTracker
import app.ui.BaseActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.inflateView
import jp.co.fendevo.webapi.v4.core.extension.isCheckedDownload
import jp.co.fendevo.webapi.v4.core.extension.isOffline
import jp.co.fendevo.webapi.v4.core.extension.isTestDownloadError
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setPaidBadge
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.updateTimeBar
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailRequest
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeDetailUseCase
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetailEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

import jp.co.fendevo.webapi.v4.core.exception.Failure

/**
 * Uses app for strings, the offline check and the download tracker, and calls getEpisodeDetail
 * with a callback when a row has no thumbnail URL.
 */
class EpisodeListAdapter2(
    private val app: AndroidApplication,
    private val getEpisodeDetail: GetEpisodeDetailUseCase
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing the list does not notify, so the caller must trigger the redraw.
     */
    var episodes: MutableList<EpisodeView> = ArrayList()
    /**
     * Called with the bound position when an expired row is tapped while isCheckedDownload() is
     * true.
     */
    private var onPositionSelected: (Int) -> Unit = ::ignoreSelection
    /**
     * Called with the bound position when delete_row is clicked.
     */
    private var onRowAction: (Int) -> Unit = ::ignoreRemoval
    /**
     * Called from the bottom sheet's cancel_wishlist_btn before the sheet is dismissed.
     */
    private var onMenuAction: (EpisodeView) -> Unit = ::ignoreMenuAction

    /**
     * Called with the episode and the bound position when a row that is not expired is tapped.
     */
    private var onItemClick: (EpisodeView, Int) -> Unit = ::ignoreItemClick
    /**
     * Called with false from the list menu and with true from the sheet's add_wishlist_btn.
     */
    private var onFavoriteToggle: (EpisodeView, Boolean) -> Unit = ::ignoreFavoriteToggle

    /**
     * These no-op defaults let every callback be invoked before the caller has set any listener.
     */
    private fun ignoreItemClick(episodeView: EpisodeView, i: Int) = Unit

    private fun ignoreRemoval(index: Int) = Unit
    private fun ignoreMenuAction(episode: EpisodeView) = Unit
    private fun ignoreFavoriteToggle(episode: EpisodeView, isOffline: Boolean) = Unit
    private fun ignoreSelection(position: Int) = Unit

    /**
     * Every row uses the same layout, and each new holder gets the tracker from app.downloadUtil
     * when it is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder(
            parent.inflateView(R.layout.c_hd_v5_mylist_1),
            app.downloadUtil.getDownloadTracker()
        )
    }

    /**
     * Each setter replaces the previous lambda, so only one listener exists per event.
     */
    fun setPositionSelectedListener(listener: (Int) -> Unit) {
        onPositionSelected = listener
    }

    fun setItemClickListener(listener: (EpisodeView, Int) -> Unit) {
        onItemClick = listener
    }

    fun setFavoriteToggleListener(listener: (EpisodeView, Boolean) -> Unit) {
        onFavoriteToggle = listener
    }

    fun setMenuActionListener(listener: (EpisodeView) -> Unit) {
        onMenuAction = listener
    }

    fun setRowActionListener(listener: (Int) -> Unit) {
        onRowAction = listener
    }

    override fun getItemCount(): Int = episodes.size

    /**
     * The cast holds because onCreateViewHolder only creates EpisodeViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindViewHolder(holder as EpisodeViewHolder, position)

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) =
        recycleHolder(holder as EpisodeViewHolder)

    /**
     * Clears the thumbnail, the expired text, the row click and the menu click, so a reused view
     * shows nothing from its previous episode until it is bound again.
     */
    fun recycleHolder(holder: EpisodeViewHolder) {
        super.onViewRecycled(holder)
        val itemView = holder.itemView
        itemView.findView<ImageView>(R.id.thumbnail_imageview)?.let { imageView ->
            imageView.setImageDrawable(null)
        }
        itemView.findView<TextView>(R.id.expired_text_view)?.hide()
        // Clearing the listener drops the lambda that captured the previous episode and position.
        holder.itemView.setOnClickListener(null)
        itemView.findChildView<View>(R.id.list_menu)?.apply {
            setOnClickListener(null)
            // Setting a null listener does not reset the clickable flag, so it is reset
            // separately.
            isClickable = false
        }
    }

    /**
     * A position at or beyond episodes.size returns without touching the view, so the view keeps
     * its recycled state.
     */
    fun bindViewHolder(holder: EpisodeViewHolder, position: Int) {
        if (position >= episodes.size) return

        val episode = episodes[position]
        val itemView = holder.itemView

        val thumbnailUrl = episode.thumbnailUrl
        // isLoaded is true only when the URL is non-null and the ImageView exists, because apply
        // returns the view. A missing ImageView therefore also starts the detail fetch.
        val isLoaded = thumbnailUrl?.let { url ->
            itemView.findView<ImageView>(R.id.thumbnail_imageview)?.apply {
                loadCasterImage(url)
            }
        } != null

        // Without a thumbnail, fetch the episode detail and load its image afterwards
        if (!isLoaded) {
            // The callback writes into the itemView and position captured at this bind, only while
            // the holder still shows this episode at that position.
            getEpisodeDetail(EpisodeDetailRequest(episode.id)) { result ->
                if (holder.adapterPosition == position && episodes.getOrNull(position) === episode) {
                    // The left branch gets the failure and the right branch gets the detail
                    // entity; both are cast before being handled.
                    result.fold(
                        { onLoadFailed(it as Failure) },
                        { onEpisodeLoaded(itemView, episode, this, position, it as EpisodeDetailEntity) }
                    )
                }
            }
        }
        updateTimeBar(
            episode.id, itemView.findView<DefaultTimeBar>(R.id.time_bar)
        )

        // A preformatted play time wins. Otherwise play_time is formatted, with 0 when it is
        // null.
        itemView.findView<TextView>(R.id.duration)?.text =
            episode.formatPlayTime ?: formatSeconds(episode.playTime ?: 0)
        itemView.findView<TextView>(R.id.on_air_date)?.text = episode.displayBroadcastDate
        itemView.findView<TextView>(R.id.title)?.text = episode.episodeName
        itemView.findView<TextView>(R.id.program_name)?.text = episode.programName
        // casted_badge shows only when sponsored is 1, and paid_badge only when paidFlag is "2".
        // setPaidBadge then also receives the raw flag.
        itemView.findChildView<View>(R.id.casted_badge)
            ?.setVisibleOrGone(episode.sponsored == 1)
        itemView.findChildView<View>(R.id.paid_badge)
            ?.setVisibleOrGone(episode.paidFlag == "2")
        itemView.findChildView<View>(R.id.delete_row)
            ?.let { it.isSelected = episode.isWatched }

        itemView.setPaidBadge(episode.paidFlag)

        // The holder keeps one controller across binds, so cancelRefresh is called before
        // updateEpisode points it at the new episode.
        holder.renderer.run {
            cancelRefresh()
            updateEpisode(episode)
        }

        val isFavorite = holder.tracker.isCompleted(episode.id)
        val isDownloading = holder.tracker.isQueuedOrDownloading(episode.id)
        // The global isTestDownloadError() flag marks every row as failed, whatever the tracker
        // reports.
        val hasError = isTestDownloadError() || holder.tracker.isFailed(episode.id)
        // A row is expired if the download window has passed for the tracker or if the item's own
        // isDownloadExpired flag is set.
        val isExpired = episode.isPastDownloadWindow(holder.tracker) || episode.isDownloadExpired

        bindStatusLabel(
            itemView, episode, hasError, isDownloading, isFavorite, isExpired
        )
        // Visibility follows isExpired, but the text and background below are set on every bind.
        itemView.findView<TextView>(R.id.expired_text_view)
            ?.setVisibleOrGone(isExpired)
        itemView.findView<TextView>(R.id.expired_text_view)
            ?.text = app.getString(R.string.episode_detail_expired_message)
        itemView.findView<TextView>(R.id.expired_text_view)
            ?.setBackgroundResource(R.drawable.shape_error_background)
        // Expired rows use a plain click that goes to handleItemTap. Other rows use a safe click
        // that goes to dispatchItemClick, and only in this branch does list_menu get its click
        // listener.
        if (isExpired)
            itemView.setOnClickListener {
                itemView.handleItemTap(episode, position)
            } else
            itemView.setOnSafeClick {
                itemView.dispatchItemClick(episode, position)
            }.apply {
                itemView.findChildView<View>(R.id.list_menu)?.setOnClickListener {
                    itemView.onFavoriteClick(isDownloading, hasError, episode)
                }
            }
        // list_menu and delete_row are shown mutually exclusively, depending on
        // isCheckedDownload().
        itemView.findChildView<View>(R.id.list_menu)
            ?.setVisibleOrGone(!isCheckedDownload())

        itemView.findChildView<View>(R.id.delete_row)?.setVisibleOrGone(isCheckedDownload())

        // In checked-download mode the action wrapper fills its parent with a 16dp right margin.
        // Otherwise it takes zero width with weight 1.
        if (isCheckedDownload()) {
            itemView.findView<LinearLayout>(R.id.action_wrapper)?.apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    setMargins(0, 0, 16f.dpToPx(), 0)
                }
            }
        } else {
            itemView.findView<LinearLayout>(R.id.action_wrapper)?.apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    weight = 1f
                }
            }
        }
        itemView.findChildView<View>(R.id.delete_row)?.setOnClickListener {
            itemView.onRowActionClick(position)
        }
    }

    /**
     * In checked-download mode a tap selects the position; otherwise it opens the options sheet.
     */
    private fun View.handleItemTap(episode: EpisodeView, position: Int) {
        if (isCheckedDownload()) {
            onPositionSelected(position)
        } else {
            showOptionsDialog(episode)
        }
    }

    /**
     * The toggle fires with false only when isMenuAvailable is true.
     */
    private fun View.onFavoriteClick(
        isDownloading: Boolean, hasError: Boolean, episode: EpisodeView
    ) {
        if (isMenuAvailable(isDownloading, hasError)) {
            onFavoriteToggle(episode, false)
        }
    }

    private fun View.onRowActionClick(position: Int) {
        onRowAction(position)
    }

    /**
     * Example: not downloading, no tracker failure and the test flag off gives false, so a
     * list-menu click does nothing.
     */
    private fun isMenuAvailable(
        isDownloading: Boolean, hasError: Boolean
    ) = isDownloading || isTestDownloadError() || hasError

    private fun View.dispatchItemClick(episode: EpisodeView, position: Int) {
        onItemClick.invoke(episode, position)
    }

    /**
     * findView for R.id.root must return a view, because the !! throws otherwise. On show, the
     * sheet's container is made transparent so the inflated layout supplies the background.
     */
    private fun View.showOptionsDialog(episodeView: EpisodeView) {
        val parent = findView<ViewGroup>(R.id.root)!!
        val dialogView = parent.inflateView(R.layout.c_hd_v5_mylist_dl_sheet_1)
        val dialog = BottomSheetDialog(this.context)
        dialog.setOnShowListener { dialogInterface ->
            (dialogInterface as BottomSheetDialog).findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
            )?.setBackgroundColor(Color.TRANSPARENT)
        }
        dialogView.findChildView<View>(R.id.add_wishlist_btn)?.setOnSafeClick {
            onPrimaryAction(this, episodeView, dialog, it)
        }

        dialogView.findChildView<View>(R.id.cancel_wishlist_btn)?.setOnSafeClick {
            onSecondaryAction(episodeView, dialog, it)
        }

        dialogView.findChildView<View>(R.id.close_wishlist_btn)?.setOnSafeClick {
            dismissSheet(dialog, it)
        }
        dialog.setContentView(dialogView)
        dialog.show()
    }

    /**
     * The view argument is ignored.
     */
    private fun dismissSheet(dialog: BottomSheetDialog, view: View) = dialog.dismiss()

    private fun View.onSecondaryAction(
        episodeView: EpisodeView, dialog: BottomSheetDialog, view: View
    ) {
        onMenuAction(episodeView)
        dialog.dismiss()
    }

    /**
     * When offline, the message is shown only if the row's context is a BaseActivity. Otherwise
     * the two download flags on the item are cleared before the toggle fires with true. The sheet
     * is dismissed in both cases.
     */
    private fun View.onPrimaryAction(
        parent: View, episodeView: EpisodeView, dialog: BottomSheetDialog, view: View
    ) {
        when {
            isOffline(app) -> {
                (parent.context as? BaseActivity)?.showMessageResId(
                    R.string.wishlist_offline_error
                )
            }

            else -> {
                episodeView.isDownloadV3 = false
                episodeView.isDownloadExpired = false
                onFavoriteToggle(episodeView, true)
            }
        }
        dialog.dismiss()
    }

    /**
     * If there is an error and nothing is downloading, the label shows the playback error with its
     * drawables removed. If the episode is downloading, the label is hidden. Otherwise it is
     * visible only when completed and not expired, and its text is always set to the expiry
     * string. Example: completed, not expired and no error shows episode_detail_expired_date
     * filled with getExpiryText().
     */
    private fun bindStatusLabel(
        itemView: View,
        episode: EpisodeView,
        hasError: Boolean,
        isDownloading: Boolean,
        isFavorite: Boolean,
        isExpired: Boolean
    ) {
        when {
            hasError && !isDownloading ->
                itemView.findView<TextView>(R.id.status_label)?.let {
                    it.show()
                }.also {
                    itemView.findView<TextView>(R.id.status_label)
                        ?.text = app.getString(R.string.episode_detail_playback_error)

                    itemView.findView<TextView>(R.id.status_label)
                        ?.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null
                        )
                }

            isDownloading ->
                itemView.findView<TextView>(R.id.status_label)
                    ?.hide()

            else ->
                itemView.findView<TextView>(R.id.status_label)
                    ?.setVisibleOrGone(isFavorite && !isExpired).also {
                        itemView.findView<TextView>(R.id.status_label)
                            ?.text = app.getString(
                            R.string.episode_detail_expired_date, episode.getExpiryText()
                        )
                    }
        }
    }

    private fun onLoadFailed(failure: Failure) {
    }

    /**
     * The caller has checked that episodes[position] === episode, so bindEpisodeDetail updates
     * that same object. The thumbnail URL is read after that update, and it is read even when
     * entity.episodes is null.
     */
    private fun onEpisodeLoaded(
        itemView: View,
        episode: EpisodeView,
        adapter: EpisodeListAdapter2,
        position: Int,
        entity: EpisodeDetailEntity
    ) {
        entity.episodes?.let {
            adapter.episodes[position].bindEpisodeDetail(it)
        }
        itemView.findView<ImageView>(R.id.thumbnail_imageview)?.apply {
            loadCasterImage(episode.thumbnailUrl)
        }
    }

    /**
     * The tracker is fixed when the holder is created. The controller is tied to this row's
     * list_menu container and may run actions.
     */
    class EpisodeViewHolder(itemView: View, val tracker: DownloadTracker) :
        RecyclerView.ViewHolder(itemView) {
        private val lazyRenderer = lazy {
            createRenderer(itemView)
        }

        private fun createRenderer(itemView: View) = DownloadButtonController(
            downloadTracker = tracker,
            container = itemView.findViewById(R.id.list_menu),
            allowAction = true,
        )

        /**
         * The first access, at the first bind, builds the controller; later binds get the same
         * instance.
         */
        val renderer: DownloadButtonController get() = lazyRenderer.value
    }
}
