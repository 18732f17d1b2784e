package app.carousel

import jp.co.fendevo.webapi.v4.core.model.CarouselEventData
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.SeeMoreData

/**
 * Taps in an episode carousel: the see-more card, an episode card and its info button.
 */
interface SeeMoreClickListener {
    fun onSeeMoreClick(data: SeeMoreData)

    fun onEpisodeClick(data: EpisodeDetail, position: Int?, positionFromTop: Int?, carouselData: CarouselEventData?)

    fun onEpisodePlay(data: EpisodeDetail)
}
