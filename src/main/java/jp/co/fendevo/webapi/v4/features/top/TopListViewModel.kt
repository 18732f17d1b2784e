/*
 * Loads the data for a top screen by calling injected use cases and publishes each successful
 * result into a SingleLiveEvent field for the UI to observe. Each use case takes a parameter and a
 * callback whose result is folded: failures go to handleFailure and successes update state. The
 * news, special and caster lists are only refetched once their entry in fetchTimestamps is at
 * least an hour old, or when forceLoad is set. Paged loads add to the current list unless the page
 * is 1. Several success paths decrement the shared pendingRequests counter.
 */
package jp.co.fendevo.webapi.v4.features.top

import app.params.CarouselDetailParam
import app.params.EpisodeListParam
import app.params.EventDetailParam
import app.params.NewsDetailParam
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent
import jp.co.fendevo.webapi.v4.core.extension.isNoticeListChanged
import jp.co.fendevo.webapi.v4.core.extension.logFollowEvent
import jp.co.fendevo.webapi.v4.core.extension.sendFollowEvent
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIdUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIntIdUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIntKeyUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByKeyUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByRequestUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeCatalogUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeCountByIdUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeCountUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDefaultUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailUseCase2
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeListUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeListUseCase2
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeSearchUseCase
import jp.co.fendevo.webapi.v4.core.interactor.FollowRequest
import jp.co.fendevo.webapi.v4.core.interactor.GetCasterListUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListEpisodeUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetRankingEpisodeUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetSpecialDetailUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetTopBannerUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetTopCarouselUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetTopMenuUseCase
import jp.co.fendevo.webapi.v4.core.interactor.UseCase
import jp.co.fendevo.webapi.v4.core.model.ArticleDetailEntity
import jp.co.fendevo.webapi.v4.core.model.ArticleListEntity
import jp.co.fendevo.webapi.v4.core.model.CarouselDetailEntity
import jp.co.fendevo.webapi.v4.core.model.CasterListEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.core.model.EventDetailEntity
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.LatestListEntity
import jp.co.fendevo.webapi.v4.core.model.LiveProgramEntity
import jp.co.fendevo.webapi.v4.core.model.NewsDetailEntity
import jp.co.fendevo.webapi.v4.core.model.NoticeListEntity
import jp.co.fendevo.webapi.v4.core.model.PickupDetailEntity
import jp.co.fendevo.webapi.v4.core.model.SpecialListEntity
import jp.co.fendevo.webapi.v4.core.model.TopCarousel
import java.util.Calendar

class TopListViewModel(
  private val getTopPage: EpisodeCountUseCase,
  private val getTopCarousel: GetTopCarouselUseCase,
  private val getCarouselDetail: EpisodeByRequestUseCase,
  private val getCarouselListDetail: EpisodeByKeyUseCase,
  private val noticeList: EpisodeDefaultUseCase,
  private val newsList: EpisodeByIntKeyUseCase,
  private val specialList: EpisodeDetailUseCase2,
  private val specialDetail: GetSpecialDetailUseCase,
  private val casterList: GetCasterListUseCase,
  private val articleList: EpisodeCountByIdUseCase,
  private val articleDetail: EpisodeSearchUseCase,
  private val eventList: EpisodeByIntIdUseCase,
  private val eventDetail: EpisodeByIdUseCase,
  private val postFollow: AccountByRequestUseCase,
  private val getLiveNotifyList: EpisodeListUseCase,
  private val getLivePrograms: EpisodeListUseCase2,
  private val getProgramListEpisode: GetProgramListEpisodeUseCase,
  private val topBanner: GetTopBannerUseCase,
  private val topMenu: GetTopMenuUseCase,
  private val rankingEpisode: GetRankingEpisodeUseCase,
  private val newsLatestDetail: EpisodeDetailUseCase,
  private val getPickup: EpisodeCatalogUseCase
) : BaseViewModel(), TopListActions {
  companion object {
    // Keys of the last fetch times in fetchTimestamps
    private const val NEWS_LIST = 0
    private const val SPECIAL_LIST = -2
    private const val CASTER_LIST = -4
    // Cache lifetime in seconds
    private const val REFRESH_TIME = 3600
  }

  var sortOrder: String = "desc"
  var topCarouselList = SingleLiveEvent<ArrayList<TopCarousel.Data>>()
    private set
  var notices = SingleLiveEvent<NoticeListEntity>()
    private set
  var specialListData = SingleLiveEvent<SpecialListEntity>()
    private set
  var specialDetailData = SingleLiveEvent<EpisodeListEntity>()
    private set
  var articleListData = SingleLiveEvent<ArrayList<ArticleListEntity.Article>>()
    private set
  var eventDetailData = SingleLiveEvent<EventDetailEntity>()
    private set
  var liveProgramData = SingleLiveEvent<LiveProgramEntity>()
    private set
  var newsDetailData = SingleLiveEvent<NewsDetailEntity>()
    private set
  var casterListData = SingleLiveEvent<ArrayList<CasterListEntity.Caster>>()
    private set
  var followStatusData = SingleLiveEvent<Int>()
    private set
  var carouselDetailData = SingleLiveEvent<CarouselDetailEntity>()
    private set
  /**
   * The carousel, pickup and notice results decrement this counter; while its value is null, each
   * decrement leaves it null.
   */
  var pendingRequests = SingleLiveEvent<Int>()
    private set
  var newsData = SingleLiveEvent<List<LatestListEntity.NewsDetail>>()
    private set
  private var pickupData = SingleLiveEvent<List<PickupDetailEntity>>()
  /**
   * Overwritten by every carousel response and becomes null when that response has no premium
   * info.
   */
  var premiumUrl: String? = ""
    private set
  /**
   * Maps a cache key to the epoch millis of its last successful fetch; a missing key counts as
   * expired.
   */
  private val fetchTimestamps = hashMapOf<Int, Long>()

  /**
   * Bypasses the cache expiry check while true; nothing here resets it.
   */
  var forceLoad: Boolean = false

  var page = 1

  var isLastPage: Boolean = false
    private set

  /**
   * The response is published only when the flag is true; otherwise it is dropped. The counter is
   * decremented only when isNoticeListChanged reports a difference in the infoId list.
   */
  override fun refreshNotices(return_new_flg_only: Boolean) {
    noticeList(UseCase.EmptyParams()) {
      it.fold(::handleFailure) {
        if (return_new_flg_only) {
          notices.value = it
          val idList = it.list.map { it.infoId }
          if (isNoticeListChanged(idList)) {
            pendingRequests.value = pendingRequests.value?.minus(1)
          }
        }
      }
    }
  }

  /**
   * The timestamp is written only on success, so a failed fetch is retried on the next call. The
   * cache key ignores the page, so a second page requested within the hour is skipped unless
   * forceLoad is set.
   */
  override fun refreshSpecials(page: Int) {
    if (isCacheExpired(SPECIAL_LIST)||forceLoad) {
      this.specialList(page) {
        it.fold(::handleFailure) {
          specialListData.value = it
          fetchTimestamps[SPECIAL_LIST] = Calendar.getInstance().timeInMillis
        }
      }
    }
  }

  override fun refreshSpecialDetail(param: EpisodeListParam) {
    this.specialDetail(param) {
      it.fold(::handleFailure) {
        specialDetailData.value = it
      }
    }
  }

  /**
   * Not cached. Page 1 starts a fresh list, and later pages add to it: 20 items on page 1 and 20
   * on page 2 give 40.
   */
  override fun refreshArticles(page: Int) {

    this.articleList(page) {
      it.fold(::handleFailure) {
        val existing = if (articleListData.value == null || page == 1) arrayListOf() else articleListData.value
        existing!!.addAll(it.list.orEmpty())
        // The same list instance is assigned back so that observers are notified again.
        articleListData.value = existing

      }
    }
  }

  /**
   * The result goes to the caller's callback instead of a live field. On failure the callback is
   * not called.
   */
  override fun refreshArticleDetail(id: String, function: (ArticleDetailEntity) -> Unit) {
    this.articleDetail(id) {
      it.fold(::handleFailure) {
        function(it)
      }
    }

  }

  override fun refreshEventDetail(param: EventDetailParam) {
    this.eventDetail(param) {
      it.fold(::handleFailure) {
        eventDetailData.value = it
        // This seeds the follow state that toggleFollow reads to choose between follow and
        // unfollow.
        followStatusData.value = it.contentData.follow
      }
    }
  }

  override fun refreshTopCarousel(page: Int) {
    this.getTopCarousel(page) {
      it.fold(::handleFailure) {
        premiumUrl = it.premiumInfo?.nmsPremiumUrl
        // Like refreshArticles, page 1 or an empty field starts a new list, and other pages add to
        // the current one.
        val existing = if (topCarouselList.value == null || page == 1) arrayListOf() else topCarouselList.value
        // A null topData adds nothing, but the list is still republished.
        it.topData?.run { existing?.addAll(this) }

        topCarouselList.value = existing!!
        // With page 3, limit 10 and totalCount 25, 30 >= 25 gives true. Page 2 gives 20 >= 25,
        // which is false.
        isLastPage = it.page * it.limit >= it.totalCount
        pendingRequests.value = pendingRequests.value?.minus(1)
      }
    }
  }

  /**
   * This method and fetchCarouselListDetail both write carouselDetailData, so whichever response
   * arrives last is the one shown.
   */
  override fun fetchCarouselDetail(carouselDetailParam: CarouselDetailParam) {
    getCarouselDetail(carouselDetailParam) {
      it.fold(::handleFailure) {
        carouselDetailData.value = it
      }
    }
  }

  fun fetchCarouselListDetail(carouselDetailParam: CarouselDetailParam) {
    getCarouselListDetail(carouselDetailParam) {
      it.fold(::handleFailure) {
        carouselDetailData.value = it
      }
    }
  }

  override fun refreshPickup() {
    getPickup(UseCase.EmptyParams()) {
      it.fold(::handleFailure) {
        // The youtube list takes priority whenever it is non-empty; otherwise the pickup list is
        // used, even if it is null.
        val data = if (it.youtube.isNullOrEmpty()) {
          it.pickup
        } else {
          it.youtube
        }
        pickupData.value = data
        pendingRequests.value = pendingRequests.value?.minus(1)
      }
    }
  }

  val pickupList: SingleLiveEvent<List<PickupDetailEntity>>
    get() = pickupData
  /**
   * Sets an empty list rather than null, so observers receive a value.
   */
  fun clearPickupList() {
    pickupData.value = listOf()
  }

  /**
   * The Int flag is passed straight to the use case. Results are cached for an hour under
   * NEWS_LIST.
   */
  override fun refreshNewsList(return_new_flg_only: Int) {
    if (isCacheExpired(NEWS_LIST) || forceLoad) {
      this.newsList(return_new_flg_only) {
        it.fold(::handleFailure) {
          newsData.value = it
          fetchTimestamps[NEWS_LIST] = Calendar.getInstance().timeInMillis
        }
      }
    }
  }
  /**
   * The cache key ignores the page, so page 2 requested within an hour of page 1 is skipped unless
   * forceLoad is set. Page 1 replaces the list and later pages add to it.
   */
  override fun refreshCasterList(page: Int) {
    if (isCacheExpired(CASTER_LIST)||forceLoad) {
      this.casterList(page) {
        it.fold(::handleFailure) {
          val existing = if (casterListData.value == null || page == 1) arrayListOf() else casterListData.value
          existing!!.addAll(it.list)
          casterListData.value = existing
          fetchTimestamps[CASTER_LIST] = Calendar.getInstance().timeInMillis
        }
      }
    }
  }

  override fun refreshLiveNotifyList() {
    getLiveNotifyList(UseCase.EmptyParams()) {
      it.fold(::handleFailure) {
        var isUpdated = false
        // With a total count of zero, isUpdated stays false. The comparison uses ordered id lists,
        // so a null previous list against any current list counts as updated.
        if (it.totalCount > 0) {
          val current = it.programs?.map { it.liveProgramId }
          val old = liveProgramData.value?.programs?.map { it.liveProgramId }
          isUpdated = current != old
        }
        liveProgramData.value = it
        // This assigns 0 only when the value is already 0, which emits the same value to observers
        // again.
        if (isUpdated && pendingRequests.value == 0) {
          pendingRequests.value = 0
        }
      }
    }
  }

  /**
   * This writes the same field as refreshLiveNotifyList, so the two calls overwrite each other's
   * data.
   */
  override fun refreshLivePrograms() {
    getLivePrograms(UseCase.EmptyParams()) {
      it.fold(::handleFailure) {
        liveProgramData.value = it
      }
    }
  }

  override fun refreshNewsDetail(param: NewsDetailParam) {
    newsLatestDetail(param) {
      it.fold(::handleFailure) {
        newsDetailData.value = it
      }
    }
  }

  /**
   * The action is chosen from followStatusData: 1 means unfollow, and anything else, including
   * null, means follow. Both analytics calls run before the request, whatever the outcome.
   */
  fun toggleFollow(type: String, id: String, title: String?, action: (FollowEntity) -> Unit) {
    val followAction = if (followStatusData.value == 1) "unfollow" else "follow"
    if (followAction=="follow") {
      // A non-numeric id becomes null for the logging call, while the send call gets the raw
      // string.
      logFollowEvent("follow", null, null, null, null, null, null, id.toIntOrNull(), title)
      sendFollowEvent("follow", null, null, null, null, null, null, id, title)
    } else {
      logFollowEvent("unfollow", null, null, null, null, null, null, id.toIntOrNull(), title)
      sendFollowEvent("unfollow", null, null, null, null, null, null, id, title)
    }
    postFollow(FollowRequest(type, id, followAction)) {
      it.fold(::handleFailure) {
        // A status of 200 flips the local state between 0 and 1. Any other status is handed to the
        // caller's action, and a failed request goes to handleFailure without changing the state.
        if (it.status == 200) {
          val count = if (followStatusData.value == 1) 0 else 1
          followStatusData.value = count
        } else {
          action(it)
        }
      }
    }
  }

  /**
   * Expiry is the current time minus REFRESH_TIME seconds. A fetch at time T gives T-1s at
   * T+3599s, which is not expired, and T at T+3600s, which is expired because the comparison is
   * <=.
   */
  private fun isCacheExpired(key: Int): Boolean {
    val lastFetchTime = fetchTimestamps[key] ?: return true
    val cacheExpiry = Calendar.getInstance().apply { add(Calendar.SECOND, -REFRESH_TIME) }.timeInMillis

    return lastFetchTime <= cacheExpiry
  }
}
