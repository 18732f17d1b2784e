package app.ui.items

import android.view.View
import app.adapter.BaseListItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.bindEpisode
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail

/**
 * A RecyclerView list item that binds a single EpisodeDetail
 */

open class EpisodeItem2(val episodeData: EpisodeDetail, private val showDetails: Boolean = true) : BaseListItem<EpisodeItem2.EpisodeHolder>() {
    override fun layoutId(): Int {
        return R.layout.fragment_list_item_episode
    }

    override fun getType(): Int {
        return R.id.fragment_list_data_episode
    }

    override fun createHolder(v: View): EpisodeHolder {
        return EpisodeHolder(v)
    }

    override fun bindHolder(holder: EpisodeHolder, payloads: MutableList<Any>) {
        super.bindHolder(holder, payloads)
        // Detail visibility goes through getShowDetails so that subclasses can supply their own
        // flag.
        bindEpisode(episodeData, holder.itemView, holder.binding, getShowDetails())
    }

    class EpisodeHolder(view: View) : ItemViewHolder(view)

    /**
     * Subclasses pass only the episode to this constructor, which leaves showDetails at true. They
     * override this method instead.
     */
    open fun getShowDetails(): Boolean {
        return showDetails
    }
}
