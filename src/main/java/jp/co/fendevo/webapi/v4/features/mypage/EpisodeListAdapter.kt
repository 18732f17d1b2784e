/*
 * Binds a mutable list of EpisodeView entries to item_episode rows, filling the thumbnail, time
 * bar, play time, broadcast date, names, labels and paid badge on each bind. An entry with no
 * thumbnail URL is filled in through GetEpisodeDetailUseCase, and the image reloads only if the
 * holder still shows that entry. Row, copylink and flipButton clicks go to callbacks the host sets
 * with the setOn* methods. Each callback defaults to a no-op. The edit-mode flag and callbacks are
 * read at bind or click time, so setters take effect on rows bound afterwards.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.DefaultTimeBar
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadButtonController
import app.download.DownloadTracker
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findOptionalView
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.inflateView
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setPaidBadge
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.updateTimeBar
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailRequest
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeDetailUseCase
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import kotlin.properties.Delegates

/**
 * エピソード一覧のアダプタ
 */
class EpisodeListAdapter(
    private val app: AndroidApplication,
    private val getEpisodeDetail: GetEpisodeDetailUseCase
) : RecyclerView.Adapter<EpisodeListAdapter.EpisodeViewHolder>() {
    /**
     * Reassigning collection triggers notifyDataSetChanged, as clearItems does. Adding or removing
     * items in place does not, so those changes show only after the next refresh.
     */
    internal var collection: MutableList<EpisodeView> by Delegates.observable(mutableListOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    /**
     * Read only in bindEpisode: true shows copylink and hides flipButton, false the reverse;
     * setEditMode does not rebind rows already on screen.
     */
    private var editMode: Boolean = false

    /**
     * Defaults point at empty methods so click paths can call these before the host registers
     * anything.
     */
    private var onItemClick: ((EpisodeView) -> Unit) = this::ignoreItemClick
    private var onFavoriteToggle: ((EpisodeView, Boolean) -> Unit) = this::ignoreFavoriteToggle

    private var onDetailClick: ((EpisodeView) -> Unit) = this::ignoreDetailClick

    override fun getItemCount() = collection.size

    /**
     * Clearing mutates the same list object, so the observable delegate does not fire and the
     * explicit notify is required.
     */
    fun clearItems() {
        collection.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        bindEpisode(holder, position)
    }

    /**
     * Blanking the thumbnail here stops a reused holder from showing the previous episode's image
     * while the new one loads.
     */
    override fun onViewRecycled(holder: EpisodeViewHolder) {
        super.onViewRecycled(holder)

        clearThumbnail(holder)
    }

    /**
     * Inside apply/with, bare names resolve to the episode's properties or the row view's members;
     * this@apply is the bound episode.
     */
    private fun bindEpisode(viewHolder: EpisodeViewHolder, position: Int) {
        collection[position].apply {
            with(viewHolder.itemView) {

                // サムネイルが無い場合は詳細を取得してから表示する
                thumbnailUrl?.let { url ->
                    findTypedView<ImageView>(R.id.thumbnailImageView)?.loadCasterImage(url)
                } ?: getEpisodeDetail.invoke(EpisodeDetailRequest(this@apply.id)) { result ->
                    result.fold(this@EpisodeListAdapter::ignoreFailure) { entity ->
                        val episodes = entity.episodes
                        // If the detail has no episodes, thumbnailUrl stays as it was and the load
                        // below gets null. The result updates this episode, and this holder's view
                        // only if the holder still shows this episode when the result arrives.
                        if(episodes != null) this@apply.bindEpisodeDetail(episodes)
                        // Identity check guards against late results: if the row was recycled,
                        // bindingAdapterPosition is -1 (getOrNull gives null) or points at another
                        // entry, so no image is loaded into the wrong row.
                        if (collection.getOrNull(viewHolder.bindingAdapterPosition) === this@apply) {
                            findTypedView<ImageView>(R.id.thumbnailImageView)?.let {
                                it.loadCasterImage(thumbnailUrl)
                            }
                        }
                    }
                }

                // シークバー
                this@EpisodeListAdapter.updateTimeBar(this@apply.id, findTypedView<DefaultTimeBar>(R.id.timeBar))

                // 再生時間
                findTypedView<TextView>(R.id.txtPlayTime)?.let {
                    // formatPlayTime wins when present; otherwise playTime is formatted as
                    // seconds, with null treated as 0.
                    it.text = formatPlayTime ?: this@EpisodeListAdapter.formatSeconds(playTime ?: 0)
                }

                // 放送時間
                findTypedView<TextView>(R.id.txtBroadcastTime)?.text =
                    displayBroadcastDate

                // 名前
                findTypedView<TextView>(R.id.nameTextView)?.text = episodeName

                // 番組名
                findTypedView<TextView>(R.id.programNameTextView)?.maxLines = 2
                // maxLines is set on every bind because holders are reused.
                findTypedView<TextView>(R.id.programNameTextView)?.text = programName

                // PR
                findOptionalView(R.id.txtPR)?.setVisibleOrGone(sponsored == 1)
                // The ticker label shows only when paidFlag equals "2"; any other value, null
                // included, hides it.
                findOptionalView(R.id.tickerLabelTextView)?.setVisibleOrGone(paidFlag == "2")

                // 有料パック
                this.setPaidBadge(paidFlag)
                // The whole row forwards to onDetailClick; the clicked view is passed along but
                // unused.
                this.setOnSafeClick { onDetailClicked(this@apply, it) }

                // flipButton clicks go to onFavoriteToggle, and onFavoriteClicked always passes
                // false as the flag.
                findOptionalView(R.id.flipButton)?.let {
                    it.setOnSafeClick {
                        onFavoriteClicked(this@apply, it)
                    }
                }

                // The controller is built lazily once per holder on first bind and reused;
                // cancelRefresh runs before updateEpisode on each rebind.
                with(viewHolder.selectionHelper) {
                    cancelRefresh()
                    updateEpisode(this@apply)
                }

                // 編集モードに応じた表示切り替え
                findOptionalView(R.id.flipButton)?.let {
                    it.setVisibleOrGone(!editMode)
                }

                findOptionalView(R.id.copylink)?.let {
                    it.setVisibleOrGone(editMode)
                }

                // Set with a plain listener on each bind, replacing the previous one; forwards to
                // onItemClick.
                findOptionalView(R.id.copylink)?.setOnClickListener {
                    onItemClicked(
                        this@apply,
                        it
                    )
                }
            }
        }
    }

    /**
     * Each holder takes the download tracker from app.downloadUtil at creation time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder(
            parent.inflateView(R.layout.item_episode),
            app.downloadUtil.getDownloadTracker()
        )
    }

    class EpisodeViewHolder(itemView: View, private val tracker: DownloadTracker) :
        RecyclerView.ViewHolder(itemView) {
        val selectionHelper: DownloadButtonController by lazy {
            DownloadButtonController(tracker, itemView.findViewById(R.id.flipButton))
        }
    }

    /**
     * Public so the host can also blank a holder's thumbnail.
     */
    fun clearThumbnail(holder: EpisodeViewHolder) {
        holder.itemView.findTypedView<ImageView>(R.id.thumbnailImageView)?.setImageDrawable(null)
    }

    private fun ignoreDetailClick(episode: EpisodeView) {

    }

    private fun onDetailClicked(episode: EpisodeView, view: View) {
        onDetailClick(episode)
    }

    fun setOnDetailClick(callback: ((EpisodeView) -> Unit)) {
        onDetailClick = callback
    }

    fun setOnItemClick(callback: ((EpisodeView) -> Unit)) {
        onItemClick = callback
    }

    fun setEditMode(e: Boolean) {
        editMode = e
    }

    private fun ignoreItemClick(episode: EpisodeView) {

    }

    private fun onItemClicked(episode: EpisodeView, view: View) {
        onItemClick(episode)
    }

    fun setOnFavoriteToggle(callback: ((EpisodeView, Boolean) -> Unit)) {
        onFavoriteToggle = callback
    }

    private fun ignoreFavoriteToggle(episode: EpisodeView, favorite: Boolean) {

    }

    /**
     * The view argument is unused.
     */
    private fun onFavoriteClicked(episode: EpisodeView, view: View) {
        onFavoriteToggle(episode, false)
    }

    private fun ignoreFailure(f: Failure) {

    }

    companion object {
    }
}
