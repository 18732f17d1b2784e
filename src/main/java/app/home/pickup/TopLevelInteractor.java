package app.home.pickup;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIdUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIntIdUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIntKeyUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByKeyUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByRequestUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeCatalogUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeCountByIdUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeCountUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDefaultUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailUseCase2;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeListUseCase2;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeListUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeSearchUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetCasterListUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListEpisodeUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetRankingEpisodeUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetSpecialDetailUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetTopBannerUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetTopCarouselUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetTopMenuUseCase;
import jp.co.fendevo.webapi.v4.features.top.TopListViewModel;

/**
 * Provides a new TopListViewModel over its 22 use cases, taken by position in the constructor's order.
 */
public final class TopLevelInteractor implements Factory<TopListViewModel> {
  private final Provider<EpisodeCountUseCase> getTopPageProvider;
  private final Provider<GetTopCarouselUseCase> getTopCarouselProvider;
  private final Provider<EpisodeByRequestUseCase> getCarouselDetailProvider;
  private final Provider<EpisodeByKeyUseCase> getCarouselListDetailProvider;
  private final Provider<EpisodeDefaultUseCase> noticeListProvider;
  private final Provider<EpisodeByIntKeyUseCase> newsListProvider;
  private final Provider<EpisodeDetailUseCase2> specialListProvider;
  private final Provider<GetSpecialDetailUseCase> specialDetailProvider;
  private final Provider<GetCasterListUseCase> casterListProvider;
  private final Provider<EpisodeCountByIdUseCase> articleListProvider;
  private final Provider<EpisodeSearchUseCase> articleDetailProvider;
  private final Provider<EpisodeByIntIdUseCase> eventListProvider;
  private final Provider<EpisodeByIdUseCase> eventDetailProvider;
  private final Provider<AccountByRequestUseCase> postFollowProvider;
  private final Provider<EpisodeListUseCase> getLiveNotifyListProvider;
  private final Provider<EpisodeListUseCase2> getLiveProgramsProvider;
  private final Provider<GetProgramListEpisodeUseCase> getProgramListEpisodeProvider;
  private final Provider<GetTopBannerUseCase> topBannerProvider;
  private final Provider<GetTopMenuUseCase> topMenuProvider;
  private final Provider<GetRankingEpisodeUseCase> rankingEpisodeProvider;
  private final Provider<EpisodeDetailUseCase> newsLatestDetailProvider;
  private final Provider<EpisodeCatalogUseCase> getPickupProvider;

  public TopLevelInteractor(
          Provider<EpisodeCountUseCase> getTopPageProvider,
          Provider<GetTopCarouselUseCase> getTopCarouselProvider,
          Provider<EpisodeByRequestUseCase> getCarouselDetailProvider,
          Provider<EpisodeByKeyUseCase> getCarouselListDetailProvider,
          Provider<EpisodeDefaultUseCase> noticeListProvider,
          Provider<EpisodeByIntKeyUseCase> newsListProvider,
          Provider<EpisodeDetailUseCase2> specialListProvider,
          Provider<GetSpecialDetailUseCase> specialDetailProvider,
          Provider<GetCasterListUseCase> casterListProvider,
          Provider<EpisodeCountByIdUseCase> articleListProvider,
          Provider<EpisodeSearchUseCase> articleDetailProvider,
          Provider<EpisodeByIntIdUseCase> eventListProvider,
          Provider<EpisodeByIdUseCase> eventDetailProvider,
          Provider<AccountByRequestUseCase> postFollowProvider,
          Provider<EpisodeListUseCase> getLiveNotifyListProvider,
          Provider<EpisodeListUseCase2> getLiveProgramsProvider,
          Provider<GetProgramListEpisodeUseCase> getProgramListEpisodeProvider,
          Provider<GetTopBannerUseCase> topBannerProvider,
          Provider<GetTopMenuUseCase> topMenuProvider,
          Provider<GetRankingEpisodeUseCase> rankingEpisodeProvider,
          Provider<EpisodeDetailUseCase> newsLatestDetailProvider,
          Provider<EpisodeCatalogUseCase> getPickupProvider) {
    this.getTopPageProvider = getTopPageProvider;
    this.getTopCarouselProvider = getTopCarouselProvider;
    this.getCarouselDetailProvider = getCarouselDetailProvider;
    this.getCarouselListDetailProvider = getCarouselListDetailProvider;
    this.noticeListProvider = noticeListProvider;
    this.newsListProvider = newsListProvider;
    this.specialListProvider = specialListProvider;
    this.specialDetailProvider = specialDetailProvider;
    this.casterListProvider = casterListProvider;
    this.articleListProvider = articleListProvider;
    this.articleDetailProvider = articleDetailProvider;
    this.eventListProvider = eventListProvider;
    this.eventDetailProvider = eventDetailProvider;
    this.postFollowProvider = postFollowProvider;
    this.getLiveNotifyListProvider = getLiveNotifyListProvider;
    this.getLiveProgramsProvider = getLiveProgramsProvider;
    this.getProgramListEpisodeProvider = getProgramListEpisodeProvider;
    this.topBannerProvider = topBannerProvider;
    this.topMenuProvider = topMenuProvider;
    this.rankingEpisodeProvider = rankingEpisodeProvider;
    this.newsLatestDetailProvider = newsLatestDetailProvider;
    this.getPickupProvider = getPickupProvider;
  }

  @Override
  public TopListViewModel get() {
    return new TopListViewModel(
            getTopPageProvider.get(),
            getTopCarouselProvider.get(),
            getCarouselDetailProvider.get(),
            getCarouselListDetailProvider.get(),
            noticeListProvider.get(),
            newsListProvider.get(),
            specialListProvider.get(),
            specialDetailProvider.get(),
            casterListProvider.get(),
            articleListProvider.get(),
            articleDetailProvider.get(),
            eventListProvider.get(),
            eventDetailProvider.get(),
            postFollowProvider.get(),
            getLiveNotifyListProvider.get(),
            getLiveProgramsProvider.get(),
            getProgramListEpisodeProvider.get(),
            topBannerProvider.get(),
            topMenuProvider.get(),
            rankingEpisodeProvider.get(),
            newsLatestDetailProvider.get(),
            getPickupProvider.get());
  }

  public static TopLevelInteractor create(
          Provider<EpisodeCountUseCase> getTopPageProvider,
          Provider<GetTopCarouselUseCase> getTopCarouselProvider,
          Provider<EpisodeByRequestUseCase> getCarouselDetailProvider,
          Provider<EpisodeByKeyUseCase> getCarouselListDetailProvider,
          Provider<EpisodeDefaultUseCase> noticeListProvider,
          Provider<EpisodeByIntKeyUseCase> newsListProvider,
          Provider<EpisodeDetailUseCase2> specialListProvider,
          Provider<GetSpecialDetailUseCase> specialDetailProvider,
          Provider<GetCasterListUseCase> casterListProvider,
          Provider<EpisodeCountByIdUseCase> articleListProvider,
          Provider<EpisodeSearchUseCase> articleDetailProvider,
          Provider<EpisodeByIntIdUseCase> eventListProvider,
          Provider<EpisodeByIdUseCase> eventDetailProvider,
          Provider<AccountByRequestUseCase> postFollowProvider,
          Provider<EpisodeListUseCase> getLiveNotifyListProvider,
          Provider<EpisodeListUseCase2> getLiveProgramsProvider,
          Provider<GetProgramListEpisodeUseCase> getProgramListEpisodeProvider,
          Provider<GetTopBannerUseCase> topBannerProvider,
          Provider<GetTopMenuUseCase> topMenuProvider,
          Provider<GetRankingEpisodeUseCase> rankingEpisodeProvider,
          Provider<EpisodeDetailUseCase> newsLatestDetailProvider,
          Provider<EpisodeCatalogUseCase> getPickupProvider) {
    return new TopLevelInteractor(
            getTopPageProvider, getTopCarouselProvider, getCarouselDetailProvider, getCarouselListDetailProvider, noticeListProvider, newsListProvider, specialListProvider, specialDetailProvider, casterListProvider, articleListProvider, articleDetailProvider, eventListProvider, eventDetailProvider, postFollowProvider, getLiveNotifyListProvider, getLiveProgramsProvider, getProgramListEpisodeProvider, topBannerProvider, topMenuProvider, rankingEpisodeProvider, newsLatestDetailProvider, getPickupProvider);
  }
}
