/*
 * Feeds an optional list of episodes into a RecyclerView and caps it at 20 rows when limited. It
 * adds one see-more card when seeMoreData is non-null and visible. getItemCount and
 * getItemViewType compute the same shown count, so the see-more row always sits at index shown,
 * right after the last episode. onCreateViewHolder inflates one layout per view type, and
 * onBindViewHolder fills episode rows and wires clicks. Every click goes to the single
 * SeeMoreClickListener: see-more, opening an episode along with selectedId and eventData, or
 * playing one from its info button.
 */
package app.carousel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ranking.rankIcons
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.model.CarouselEventData
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.SeeMoreData
import jp.co.fendevo.webapi.v4.core.extension.bindEpisode
import jp.co.fendevo.webapi.v4.core.extension.findViewAs
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.setMargins
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import kotlin.math.min

class CarouselAdapter(
    private val episodes: List<EpisodeDetail>?,
    private val seeMoreData: SeeMoreData?,
    private val eventData: CarouselEventData?,
    private val onClickListener: SeeMoreClickListener,
    private val showDetails: Boolean,
    private val limited: Boolean,
    private val selectedId: Int?
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Type 1 is the see-more slot, at the index after the last shown episode when see-more is
     * visible.
     */
    override fun getItemViewType(position: Int): Int {
        val carouselSize = episodes?.size ?: 0
        // For example, with limited set and 25 episodes, shown is 20, so position 20 is the
        // see-more slot; with limited off and 5 episodes, it is position 5.
        val shown = if (limited) min(20, carouselSize) else carouselSize
        return when {
            seeMoreData == null || !seeMoreData.visible || position != shown -> 0
            else -> 1
        }
    }

    /**
     * Returns a negative offset in pixels, -6 dp on tablets and -4 dp otherwise, which pulls the
     * bonus image inward.
     */
    private fun getItemSpacing(context: Context): Int {
        return context.run {
            when {
                isTablet() -> (-6f).dpToPx()
                else -> (-4f).dpToPx()
            }
        }
    }

    private fun onSeeMoreClicked(v: View) {
        seeMoreData?.let { onClickListener.onSeeMoreClick(it) }
    }

    /**
     * Null details are ignored; otherwise the row position and the adapter's selectedId and
     * eventData go along with the episode.
     */
    private fun onEpisodeClicked(position: Int, episodeDetail: EpisodeDetail?, v: View) {
        if (episodeDetail != null) onClickListener.onEpisodeClick(episodeDetail, position, selectedId, eventData)
    }

    private fun onInfoClicked(episodeDetail: EpisodeDetail?, v: View) {
        episodeDetail?.let { onClickListener.onEpisodePlay(episodeDetail) }
    }

    override fun getItemCount(): Int {
        val carouselSize = episodes?.size ?: 0
        val maxSize = if (limited) min(20, carouselSize) else carouselSize
        // For example, limited with 25 episodes and a visible see-more gives 20 + 1 = 21 rows; no
        // episodes and a null seeMoreData give 0.
        val size = maxSize + if (seeMoreData == null || !seeMoreData.visible) 0 else 1
        return size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The viewType value comes from getItemViewType, so 1 always gets the see-more layout and
        // any other value gets the episode layout.
        val view = if (viewType == 1)
            LayoutInflater.from(parent.context).inflate(R.layout.episode_carousel_see_more_item, parent, false)
        else
            LayoutInflater.from(parent.context).inflate(R.layout.episode_carousel_item, parent, false)

        return when (viewType) {
            1 -> CarouselAdapter.SeeMoreViewHolder(view)
            else -> CarouselAdapter.EpisodeViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val itemView = holder.itemView
        // Index 19 is the 20th row, the last one kept when the list is limited.
        val last = position == 19
        // The row after the shown episodes is the see-more card when it is visible.
        if (getItemViewType(position) == 1) {
            itemView.findViewOrNull(R.id.see_more_card)?.setOnSafeClick(this::onSeeMoreClicked)
        } else {
            // Type 0 only occurs below the shown count, which is at most the list size, so this
            // index is always in range when episodes is non-null.
            val episodeDetail = episodes?.get(position)
            episodeDetail?.run { bindEpisode(itemView, holder.binding, showDetails) }
            itemView.findViewAs<ImageView>(R.id.bonus_container)?.let { it2 ->
                val res = if (limited && position < rankIcons.size) rankIcons[position] else null
                if (res != null) {
                    it2.setImageResource(res)
                }
                if (last) {
                    // At index 19, the first margin argument is a positive 2 dp instead of the
                    // negative spacing.
                    it2.setMargins(2f.dpToPx(), getItemSpacing(itemView.context))
                } else {
                    it2.setMargins(getItemSpacing(itemView.context), getItemSpacing(itemView.context))
                }
                // The bonus image is shown only in limited mode and is gone otherwise.
                it2.setVisibleOrGone(limited)
            }
            // The lambda captures the position at bind time, so the listener receives the index
            // this row was bound with.
            itemView.findViewOrNull(R.id.episode_container)?.setOnSafeClick { v: View -> onEpisodeClicked(position, episodeDetail, v) }
            itemView.findViewOrNull(R.id.info_button)?.setOnSafeClick { v: View -> onInfoClicked(episodeDetail, v) }
        }
    }

    companion object

    class SeeMoreViewHolder(itemView: View) : ItemViewHolder(itemView)

    class EpisodeViewHolder(itemView: View) : ItemViewHolder(itemView)
}
