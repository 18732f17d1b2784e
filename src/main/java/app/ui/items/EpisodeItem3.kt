/*
 * Reuses EpisodeItem2's episode binding unchanged and swaps in its own layout resource and adapter
 * view type id.
 */
package app.ui.items

import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.R

class EpisodeItem3(
    episode: EpisodeDetail,
    isCurrent: Boolean,
) : EpisodeItem2(
    episode = episode,
    isCurrent = isCurrent,
) {

    override val layoutRes: Int get() = R.layout.item_episode_3

    override val type: Int get() = R.id.fastadapter_item_episode_2_2
}
