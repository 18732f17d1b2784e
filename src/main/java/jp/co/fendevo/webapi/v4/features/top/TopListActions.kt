package jp.co.fendevo.webapi.v4.features.top

import app.params.CarouselDetailParam
import app.params.EpisodeListParam
import app.params.EventDetailParam
import app.params.NewsDetailParam
import jp.co.fendevo.webapi.v4.core.model.ArticleDetailEntity

/**
 * The loads of the Home tab and its content pages; TopListViewModel carries them out and publishes
 * each result on its LiveData.
 */
interface TopListActions {
  fun refreshNotices(return_new_flg_only: Boolean)
  fun refreshSpecials(page: Int)
  fun refreshSpecialDetail(param: EpisodeListParam)
  fun refreshArticles(page: Int)
  fun refreshArticleDetail(id: String, function: (ArticleDetailEntity) -> Unit)
  fun refreshEventDetail(param: EventDetailParam)
  fun refreshTopCarousel(page: Int)
  fun fetchCarouselDetail(carouselDetailParam: CarouselDetailParam)
  fun refreshPickup()
  fun refreshNewsList(return_new_flg_only: Int)
  fun refreshCasterList(page: Int)
  fun refreshLiveNotifyList()
  fun refreshLivePrograms()
  fun refreshNewsDetail(param: NewsDetailParam)
}
