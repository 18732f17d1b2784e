package app.ui.items

import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail

class SimpleEpisodeItem(
    episode: EpisodeDetail,
    private val selected: Boolean,
) : EpisodeItem2(
    episode = episode,
) {

    /**
     * Selection changes only which layout is inflated. All binding comes from EpisodeItem2.
     */
    override fun getLayoutRes(): Int = if (selected) {
        R.layout.item_episode_highlighted
    } else {
        R.layout.item_episode
    }

    override fun getType(): Int = R.id.fastadapter_item_episode_2_simple
}
