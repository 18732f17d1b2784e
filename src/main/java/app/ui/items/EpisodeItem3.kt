package app.ui.items

import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail

/**
 * Unlike its siblings, this item forwards isCurrent to EpisodeItem2.
 */
class EpisodeItem3(
    episode: EpisodeDetail,
    isCurrent: Boolean,
) : EpisodeItem2(
    episode = episode,
    isCurrent = isCurrent,
) {

    override fun getLayoutRes(): Int = R.layout.item_episode_3

    override fun getType(): Int = R.id.fastadapter_item_episode_2_2
}
