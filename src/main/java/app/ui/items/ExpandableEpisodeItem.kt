/*
 * An EpisodeItem2 variant with one fixed layout that shows the episode header in one of two text
 * views. A collapsed item uses an ExpandableTextView4 and then calls updateEllipsis. An expanded
 * item uses a plain TextView. In each case the other view is set to GONE. The parent binding runs
 * first, so these visibility and text settings are applied after bindEpisode.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.view.ExpandableTextView4

class ExpandableEpisodeItem(episode: EpisodeDetail, private val expanded: Boolean) : EpisodeItem2(episode) {
    override val layoutRes: Int get() {
        return R.layout.fragment_list_item_episode_live3
    }

    override val type: Int get() {
        return R.id.fragment_list_data_episode_live3
    }

    override fun bindView(holder: EpisodeHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // The expanded flag is fixed at construction, so toggling it means creating a new item.
        if (!expanded) {
            holder.itemView.findTypedView<ExpandableTextView4>(R.id.extraDetailText)?.let {
                it.show()
                it.text = episode.header
                // This is called after the text is assigned, so it works on the new header rather
                // than the previous text of a recycled view.
                it.updateEllipsis()
            }
            holder.itemView.findTypedView<TextView>(R.id.detailText)?.visibility = View.GONE
        } else {
            holder.itemView.findTypedView<ExpandableTextView4>(R.id.extraDetailText)?.visibility = View.GONE
            holder.itemView.findTypedView<TextView>(R.id.detailText)?.let {
                it.show()
                it.text = episode.header
            }
        }
    }
}
