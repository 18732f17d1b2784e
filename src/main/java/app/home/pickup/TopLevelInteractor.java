/*
 * Holds one provider per use case, set by create(), and on each get() reads every provider once
 * and passes the values, in a fixed order, to a new TopListViewModel. Nothing is cached, so each
 * get() call builds a fresh view model, and any sharing depends on whoever calls get(). create()
 * is the only code that calls the private constructor and fills the fields, so it is the one way
 * to obtain a usable factory. The pairing between a field and a constructor parameter rests only
 * on the argument order in get().
 */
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
 * Provides a new TopListViewModel over its 22 use cases, taken by position in create()'s order.
 */
public final class TopLevelInteractor implements Factory<TopListViewModel> {
  /**
   * The fields are not final because create() assigns them after construction; each one is read
   * only in get().
   */
  private Provider<EpisodeCountUseCase> getTopPageProvider;
  private Provider<GetTopCarouselUseCase> getTopCarouselProvider;
  private Provider<EpisodeByRequestUseCase> getCarouselDetailProvider;
  private Provider<EpisodeByKeyUseCase> getCarouselListDetailProvider;
  private Provider<EpisodeDefaultUseCase> noticeListProvider;
  private Provider<EpisodeByIntKeyUseCase> newsListProvider;
  private Provider<EpisodeDetailUseCase2> specialListProvider;
  private Provider<GetSpecialDetailUseCase> specialDetailProvider;
  private Provider<GetCasterListUseCase> casterListProvider;
  private Provider<EpisodeCountByIdUseCase> articleListProvider;
  private Provider<EpisodeSearchUseCase> articleDetailProvider;
  private Provider<EpisodeByIntIdUseCase> eventListProvider;
  private Provider<EpisodeByIdUseCase> eventDetailProvider;
  private Provider<AccountByRequestUseCase> postFollowProvider;
  private Provider<EpisodeListUseCase> getLiveNotifyListProvider;
  private Provider<EpisodeListUseCase2> getLiveProgramsProvider;
  private Provider<GetProgramListEpisodeUseCase> getProgramListEpisodeProvider;
  private Provider<GetTopBannerUseCase> topBannerProvider;
  private Provider<GetTopMenuUseCase> topMenuProvider;
  private Provider<GetRankingEpisodeUseCase> rankingEpisodeProvider;
  private Provider<EpisodeDetailUseCase> newsLatestDetailProvider;
  private Provider<EpisodeCatalogUseCase> getPickupProvider;

  /**
   * Leaves every provider null; create() fills them right after.
   */
  private TopLevelInteractor() {
  }

  @Override
  public TopListViewModel get() {
    // Each provider's get() runs once per call, in this argument order, so a provider that makes a
    // new use case each time gives each view model its own use cases.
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

  /**
   * No argument is checked: a null provider is stored as given and only fails, with a
   * NullPointerException, when get() calls it.
   */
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
    // The fields are assigned one by one on the new instance rather than through a constructor,
    // which is why they cannot be final.
    TopLevelInteractor factory = new TopLevelInteractor();
    factory.getTopPageProvider = getTopPageProvider;
    factory.getTopCarouselProvider = getTopCarouselProvider;
    factory.getCarouselDetailProvider = getCarouselDetailProvider;
    factory.getCarouselListDetailProvider = getCarouselListDetailProvider;
    factory.noticeListProvider = noticeListProvider;
    factory.newsListProvider = newsListProvider;
    factory.specialListProvider = specialListProvider;
    factory.specialDetailProvider = specialDetailProvider;
    factory.casterListProvider = casterListProvider;
    factory.articleListProvider = articleListProvider;
    factory.articleDetailProvider = articleDetailProvider;
    factory.eventListProvider = eventListProvider;
    factory.eventDetailProvider = eventDetailProvider;
    factory.postFollowProvider = postFollowProvider;
    factory.getLiveNotifyListProvider = getLiveNotifyListProvider;
    factory.getLiveProgramsProvider = getLiveProgramsProvider;
    factory.getProgramListEpisodeProvider = getProgramListEpisodeProvider;
    factory.topBannerProvider = topBannerProvider;
    factory.topMenuProvider = topMenuProvider;
    factory.rankingEpisodeProvider = rankingEpisodeProvider;
    factory.newsLatestDetailProvider = newsLatestDetailProvider;
    factory.getPickupProvider = getPickupProvider;
    // The returned factory has every field set from the arguments; neither it nor get() keeps a
    // built view model.
    return factory;
  }
}
