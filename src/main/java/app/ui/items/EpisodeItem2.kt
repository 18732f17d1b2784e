/*
 * A list row for one EpisodeDetail. bindView passes all field binding to bindEpisode, using the
 * holder's view and binding, then marks the row as selected when isCurrent is true. Subclasses
 * swap the layout and type and can replace the showDetails flag by overriding getShowDetails,
 * because bindView reads that method instead of the field.
 */
package app.ui.items

import android.view.View
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.bindEpisode
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail

/**
 * A RecyclerView list item that binds a single EpisodeDetail
 */

open class EpisodeItem2(val episode: EpisodeDetail, private val showDetails: Boolean = true, val isCurrent: Boolean = false) : AbstractItem<EpisodeItem2.EpisodeHolder>() {
    override val layoutRes: Int get() {
        return R.layout.fragment_list_item_episode
    }

    override val type: Int get() {
        return R.id.fragment_list_data_episode
    }

    override fun getViewHolder(v: View): EpisodeHolder {
        return EpisodeHolder(v)
    }

    override fun bindView(holder: EpisodeHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // The flag is read through getShowDetails() so that a subclass override, such as
        // EpisodeStatusItem's, takes effect here.
        episode.bindEpisode(holder.itemView, holder.binding, getShowDetails())
        // Set on every bind, so a recycled view never keeps another episode's selected state.
        holder.itemView.isSelected = isCurrent
    }

    class EpisodeHolder(view: View) : ItemViewHolder(view)

    open fun getShowDetails(): Boolean {
        return showDetails
    }
}
