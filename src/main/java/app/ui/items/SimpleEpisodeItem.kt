/*
 * Episode row with no extra binding; the selected flag switches both the layout and the view type,
 * so highlighted and plain rows are recycled separately.
 */
package app.ui.items

import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.R

class SimpleEpisodeItem(
    episode: EpisodeDetail,
    private val selected: Boolean,
) : EpisodeItem2(
    episode = episode,
) {

    override val layoutRes: Int get() = if (selected) {
        R.layout.item_episode_highlighted
    } else {
        R.layout.item_episode
    }

    override val type: Int get() = if (selected) R.id.fastadapter_item_episode_2_simple_selected else R.id.fastadapter_item_episode_2_simple
}
