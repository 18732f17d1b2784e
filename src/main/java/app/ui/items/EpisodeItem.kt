/*
 * Binds one EpisodeDetail into an episode list row: image, title, play time, paid badge, time bar
 * and download state. It also checks the application's player adapter to decide whether the resume
 * controls show. Every view lookup is nullable, so a layout lacking a view skips that step instead
 * of failing.
 */
package app.ui.items

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.DefaultTimeBar
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.applyDownloadState
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setPaidBadge
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.updateTimeBar
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class EpisodeItem(val episode: EpisodeDetail) : AbstractItem<EpisodeItem.EpisodeViewHolder>() {

    /**
     * True when the episode held by the application's playerDescriptionAdapter has the given id;
     * the application context must be an AndroidApplication or the cast throws.
     */
    private fun isOwnedByUser(context: Context, episodeId: Int): Boolean {
        val application = context.applicationContext as AndroidApplication
        return (application.playerDescriptionAdapter.episode.id == episodeId)
    }

    override val layoutRes: Int get() {
        return R.layout.listitem_episode
    }

    override fun bindView(holder: EpisodeViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // Set episode image
        holder.itemView.findViewOrNull<ImageView>(R.id.episode_thumbnail)?.loadCasterImage(episode.thumbnailUrl)

        // Set episode title
        holder.itemView.findViewOrNull<TextView>(R.id.episode_title)?.text = episode.episodeName

        // Hide view count
        holder.itemView.findViewOrNull<TextView>(R.id.view_count)?.hide()

        // Set total playtime
        holder.itemView.findViewOrNull<TextView>(R.id.playtime)?.text = formatSeconds(episode.playTime)

        // Set paid badge
        holder.itemView.setPaidBadge(episode.paidFlag)

        // Set resume play button
        val context = holder.itemView.context
        // Both branches set visibility because holders are recycled; without the else, a row
        // reused from the matching episode would keep its play button and resume text.
        when {
            isOwnedByUser(context, episode.episodeId) -> {
                holder.itemView.findChildView(R.id.play_button)?.show()
                holder.itemView.findViewOrNull<TextView>(R.id.resume_text)?.show()
            }
            else -> {
                holder.itemView.findChildView(R.id.play_button)?.hide()
                holder.itemView.findViewOrNull<TextView>(R.id.resume_text)?.hide()
            }
        }

        // Set time bar state
        updateTimeBar(episode.episodeId,
                holder.itemView.findViewOrNull<DefaultTimeBar>(R.id.time_bar))

        // Set download state
        holder.binding.cancelRefresh()
        // cancelRefresh runs first, then the holder gets a new EpisodeView bound from this episode
        // and passed through applyDownloadState with the row's context.
        holder.binding.updateEpisode(
            EpisodeView().bindEpisodeDetail(episode)
            .applyDownloadState(holder.itemView.context)
        )
    }

    override val type: Int get() {
        return R.id.list_item_episode
    }

    override fun getViewHolder(v: View): EpisodeViewHolder {
        return EpisodeViewHolder(v)
    }

    /**
     * The holder is an ItemViewHolder, which supplies the binding used above for the download
     * state.
     */
    class EpisodeViewHolder(view: View) : ItemViewHolder(view)
}
