/*
 * An EpisodeItem2 variant that chooses a compact or full status layout and shows a pay tag for
 * certain episodes. It passes only the episode to the parent, so the parent's isCurrent stays
 * false. Its own showDetails2 replaces the parent's showDetails through the getShowDetails
 * override. The parent's bindView runs first, and the tag is then set on top.
 */
package app.ui.items

import android.widget.TextView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isEpisodeOfType
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail

/**
 * Episode item that shows or hides the pay tag depending on [checkPurchase] and the episode id
 */

class EpisodeStatusItem(episode: EpisodeDetail, private val checkPurchase: Boolean = false, private val compact: Boolean = false, private val showDetails2: Boolean = true) : EpisodeItem2(episode) {
    override val layoutRes: Int get() {
        return if (compact) R.layout.fragment_list_item_episode_status_compact else R.layout.fragment_list_item_episode_status
    }

    override val type: Int get() {
        // Each layout gets its own view type, so the adapter never reuses a compact view for a
        // full row or the other way round.
        return if (compact) R.id.fragment_list_data_episode_status_compact else R.id.fragment_list_data_episode_status
    }

    override fun bindView(holder: EpisodeHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // The tag shows only when checkPurchase is set and the context's isEpisodeOfType check
        // passes for this episode id. Both branches set visibility, so a recycled row never keeps
        // a stale tag.
        if (checkPurchase && holder.itemView.context.isEpisodeOfType(episode.episodeId)) {
            holder.itemView.findTypedView<TextView>(R.id.pay_episode_tag)?.show()
        } else {
            holder.itemView.findTypedView<TextView>(R.id.pay_episode_tag)?.hide()
        }
    }

    /**
     * The parent's bindView calls this method, so the parent's own showDetails field is never used
     * by this class.
     */
    override fun getShowDetails(): Boolean {
        return showDetails2
    }
}
