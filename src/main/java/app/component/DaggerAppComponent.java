/*
 * Wires the application's object graph with Dagger. A builder takes an AppModule, and build()
 * returns an implementation whose constructor sets up every provider at once; most providers grow
 * from two repository providers that come from that module. The public inject methods then push
 * values into fragments, home-screen widgets, the application object and the base activity.
 * Providers wrapped in DoubleCheck give every injected object the same instance: application,
 * context, stores, both repositories, image loader, notifier, session and view model factory. The
 * private create helpers build new adapters, presenters and use cases on each injection.
 * setAppModule must come before build(), and inject calls only work on the built component.
 */
package app.component;

import androidx.lifecycle.ViewModelProvider;

import app.attrs.AppInjector;
import app.download.DownloadController;
import app.download.NotificationModule_ProvideNotifierFactory;
import app.home.pickup.TopLevelInteractor;
import app.pickup.ProgramDetailViewModelFactory;
import app.pickup.ProgramListViewModelFactory;
import injection.SearchResultViewModelFactory;
import app.serial.SerialViewModelFactory;
import app.session.AppSession;
import app.session.SessionProvider;
import app.ui.BaseActivity;
import app.ui.BaseActivityInjector;
import app.ui.BaseFragmentInjector;
import app.ui.ContextModule_ProvideContextFactory;
import app.viewmodel.ViewModelFactoryBuilder;

import billing.PurchaseFlow;
import billing.SearchFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.CreateUserUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.DownloadListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByParamUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.EventInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.FollowInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.FollowListInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.FollowerListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeDetailUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeLineUpUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeLiveUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetEventUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramDetailUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramEventsUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramNewsUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramVideosUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.GetUserUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.HomeInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.LiveListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.LiveProgramInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.LoginViewUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.MembershipUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.MyListGetUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.MyListSetUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.MyListSettingTokenUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.MyListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.MyPageWatchInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.NewsInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.NewsListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.NoticeListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ProgramCornerInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ProgramDetailUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ProgramEpisodesUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ProgramEventInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ProgramIncomeUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ProgramListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ProgramNewsInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.RecommendListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SearchListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SearchServiceInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SearchUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SerialInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SeriesInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SeriesListAltUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SeriesListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.ServiceWrapperFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SortingTabUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SpecialCornerUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SpecialInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.SpecialListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.StbLoginInteractorFactory;
import jp.co.fendevo.webapi.v4.core.interactor.StbLoginUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.TokenUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.TopListUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.UserAccountUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.UserUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.interactor.WatchHistoriesUseCaseFactory;
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;
import jp.co.fendevo.webapi.v4.core.repo.ProgressRepositoryFactory;
import jp.co.fendevo.webapi.v4.core.repo.SessionRepositoryFactory;
import jp.co.fendevo.webapi.v4.core.repo.SessionStoreFactory;
import jp.co.fendevo.webapi.v4.core.repo.WatchlistStoreFactory;
import jp.co.fendevo.webapi.v4.features.carousel.CarouselDetailFragment;
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsFragment;
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsViewModel;
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsViewModelFactory;
import jp.co.fendevo.webapi.v4.features.detail.ImageLoaderInjector;
import jp.co.fendevo.webapi.v4.features.detail.LiveDetailsFragment;
import jp.co.fendevo.webapi.v4.features.detail.LiveDetailsPremiumFragment;
import jp.co.fendevo.webapi.v4.features.detail.PlaybackNavigator;
import jp.co.fendevo.webapi.v4.features.detail.PlayerNotificationAdapter;
import jp.co.fendevo.webapi.v4.features.detail.PlayerSessionManager;
import jp.co.fendevo.webapi.v4.features.detail.PresenterFactory;
import jp.co.fendevo.webapi.v4.features.login.AccountViewModel;
import jp.co.fendevo.webapi.v4.features.login.AccountViewModelFactory;
import jp.co.fendevo.webapi.v4.features.login.LoginFormFragment;
import jp.co.fendevo.webapi.v4.features.login.LoginFragment;
import jp.co.fendevo.webapi.v4.features.member.MemberFragment;
import jp.co.fendevo.webapi.v4.features.mypage.EpisodeListAdapter2;
import jp.co.fendevo.webapi.v4.features.mypage.DownloadListFragment;
import jp.co.fendevo.webapi.v4.features.mypage.DownloadListFragmentInjector;
import jp.co.fendevo.webapi.v4.features.mypage.FollowListFragment;
import jp.co.fendevo.webapi.v4.features.mypage.EpisodeListAdapter;
import jp.co.fendevo.webapi.v4.features.mypage.MyListFragment;
import jp.co.fendevo.webapi.v4.features.mypage.MyListFragmentInjector;
import jp.co.fendevo.webapi.v4.features.mypage.MyPageViewModel;
import jp.co.fendevo.webapi.v4.features.mypage.MyPageViewModelFactory;
import jp.co.fendevo.webapi.v4.features.mypage.WatchHistoryFragment;
import jp.co.fendevo.webapi.v4.features.other.BackgroundSettingFragment;
import jp.co.fendevo.webapi.v4.features.other.NoticeFragment;
import jp.co.fendevo.webapi.v4.features.other.OtherFragment;
import jp.co.fendevo.webapi.v4.features.other.RequestsFragment;
import jp.co.fendevo.webapi.v4.features.other.SettingsDownloadFragment;
import jp.co.fendevo.webapi.v4.features.other.SettingsStreamingFragment;
import jp.co.fendevo.webapi.v4.features.other.StbLoginFragment;
import jp.co.fendevo.webapi.v4.features.program.OriginalProgramDetailFragment;
import jp.co.fendevo.webapi.v4.features.program.PremiumListFragment;
import jp.co.fendevo.webapi.v4.features.program.PremiumListTabletFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramCornerFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramDetailFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramDetailViewModel;
import jp.co.fendevo.webapi.v4.features.program.ProgramDetailsTabletFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramEventFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramListViewModel;
import jp.co.fendevo.webapi.v4.features.program.ProgramsFragment;
import jp.co.fendevo.webapi.v4.features.program.SeePastNewsFragment;
import jp.co.fendevo.webapi.v4.features.register.RegisterFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchProgramFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchResultFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchResultViewModel;
import jp.co.fendevo.webapi.v4.features.search.SearchSortingFragment;
import jp.co.fendevo.webapi.v4.features.serial.CasterDetailFragment;
import jp.co.fendevo.webapi.v4.features.serial.SerialDetailFragment;
import jp.co.fendevo.webapi.v4.features.serial.SerialFragment;
import jp.co.fendevo.webapi.v4.features.serial.SerialViewModel;
import jp.co.fendevo.webapi.v4.features.top.ArticleDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.ArticleFragment;
import jp.co.fendevo.webapi.v4.features.top.CasterFragment;
import jp.co.fendevo.webapi.v4.features.top.EventDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.HomeFragment;
import jp.co.fendevo.webapi.v4.features.top.LiveFragment;
import jp.co.fendevo.webapi.v4.features.top.NewsDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.NewsFragment;
import jp.co.fendevo.webapi.v4.features.top.RichFocusDetailsFragment;
import jp.co.fendevo.webapi.v4.features.top.SpecialDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.SpecialFragment;
import jp.co.fendevo.webapi.v4.features.top.TopFragment;
import jp.co.fendevo.webapi.v4.features.top.TopListViewModel;
import jp.co.fendevo.webapi.v4.features.webview.WebViewFragment;
import jp.co.fendevo.webapi.v4.features.widget.LargeFollowWidget;
import jp.co.fendevo.webapi.v4.features.widget.LargeFollowWidgetInjector;
import jp.co.fendevo.webapi.v4.features.widget.LargeNewsWidget;
import jp.co.fendevo.webapi.v4.features.widget.LargeNewsWidgetInjector;
import jp.co.fendevo.webapi.v4.features.widget.MediumFollowWidget;
import jp.co.fendevo.webapi.v4.features.widget.MediumFollowWidgetInjector;
import jp.co.fendevo.webapi.v4.features.widget.MediumNewsWidget;
import jp.co.fendevo.webapi.v4.features.widget.MediumNewsWidgetInjector;

/**
 * Holds only the static builder() entry point and the two nested classes. The implementation's
 * constructor is private, so the builder is the only route to a component.
 */
public abstract class DaggerAppComponent {

    /**
     * Returns a new builder on every call, so builders never share a module. Each builder's
     * build() then produces an independent graph with its own cached instances.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Collects the one required AppModule. Its private constructor leaves builder() as the only
     * way to obtain an instance.
     */
    public static final class AppComponentBuilder {
        /**
         * Stays null until setAppModule runs; build() refuses to continue while it is null.
         */
        private AppModule appModule;

        /**
         * Preconditions.checkNotNull throws NullPointerException for a null module, so an explicit
         * null fails here rather than later in build(). A second call replaces the first module.
         * Returning this lets the setter and build() be chained.
         */
        public AppComponentBuilder setAppModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * If setAppModule was never called, checkBuilderRequirement throws IllegalStateException.
         * Otherwise a new component is built around the module. Calling build() twice gives two
         * components whose DoubleCheck caches are separate fields. For example, each would then
         * create its own AppSession and its own view model factory on first use. Callers see only
         * the FragmentInjector interface.
         */
        public FragmentInjector build() {
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new AppComponentImpl(appModule);
        }

        private AppComponentBuilder() {
        }
    }

    /**
     * Keeps one raw Provider field per dependency and assigns every field once, inside initialize,
     * before the constructor returns. Because the fields are raw, every get() result is cast where
     * it is used. A provider bound to an unexpected type therefore compiles and only throws
     * ClassCastException when the inject method that casts it runs. Members are injected through
     * the static injector helpers, not through constructors, so the component fills objects the
     * platform has already created.
     */
    private static final class AppComponentImpl implements FragmentInjector {
        private final AppComponentImpl componentSelf = this;

        /**
         * Cached provider of the application object. It is cast to AndroidApplication by the
         * adapter, presenter and navigator helpers, passed to three view model bindings, and it is
         * the input of the context provider.
         */
        private Provider applicationProvider;

        /**
         * Cached context derived from applicationProvider. Both repository chains read it: the
         * progress repository on the content side and the session repository on the account side.
         */
        private Provider appContextProvider;

        /**
         * Cached store taken from WatchlistStoreFactory.getInstance(). Its only reader is
         * dataSourceProvider.
         */
        private Provider databaseProvider;

        /**
         * Not cached by this component; the factory behind apiServiceProvider is its only reader.
         */
        private Provider dataSourceProvider;

        /**
         * Cached content repository built from the AppModule. Most use-case factories take it, and
         * the create helpers cast it to ContentRepository. Every use case built on it therefore
         * works against one repository object for the component's lifetime.
         */
        private Provider apiServiceProvider;

        /**
         * Wraps the content repository provider and is read only by the notifier factory.
         */
        private Provider serviceWrapperProvider;

        /**
         * Cached notifier. The application receives it as its DownloadController, so the binding's
         * object must be of that type or injectApplication throws ClassCastException.
         */
        private Provider notifierProvider;

        /**
         * Cached image loader from the AppModule. It is cast to Glide's RequestManager when a
         * PlayerNotificationAdapter is filled, so all such adapters share one RequestManager.
         */
        private Provider glideModuleProvider;

        /**
         * Cached session. Every fragment helper and the base activity helper call get() on it. The
         * first call creates the AppSession, and each later call, from any screen, returns that
         * same object.
         */
        private Provider appSessionProvider;

        /**
         * Cached store from SessionStoreFactory.getInstance(); cacheRepositoryProvider is its only
         * reader.
         */
        private Provider prefRepositoryProvider;

        /**
         * Not cached by this component; read only by the factory behind apiRepositoryProvider.
         */
        private Provider cacheRepositoryProvider;

        /**
         * Cached account repository built from the AppModule. It feeds the login, account, token
         * and my-page use cases. The widget and activity helpers cast it to AccountRepository, so
         * those casts share the same instance.
         */
        private Provider apiRepositoryProvider;

        private Provider programUseCaseProvider;

        private Provider seriesProvider;

        private Provider playbackProvider;

        private Provider userProvider;

        private Provider specialProvider;

        private Provider downloadListProvider;

        private Provider recommendProvider;

        private Provider programsProvider;

        private Provider tabletProvider;

        private Provider videoProvider;

        private Provider articleProvider;

        private Provider eventProvider;

        private Provider topListProvider;

        /**
         * Built over the account repository, not the content one. Five of the nine view model
         * bindings receive it: top list, episode details, program detail, serial and my page.
         * Changing its binding changes what all five see.
         */
        private Provider watchHistoryProvider;

        private Provider mylistProvider;

        /**
         * Shared by two bindings, the top list interactor and the program list view model factory.
         */
        private Provider settingsProvider;

        /**
         * Shared by the top list interactor and the program detail view model factory.
         */
        private Provider searchInteractorProvider;

        private Provider liveInteractorProvider;

        private Provider seriesInteractorProvider;

        private Provider membershipInteractorProvider;

        private Provider articleInteractorProvider;

        private Provider imageLoaderProvider;

        /**
         * Provider mapped under TopListViewModel.class. It is built from twenty-two use-case
         * providers, all but one over the content repository.
         */
        private Provider topListViewModelProvider;

        private Provider loginProvider;

        private Provider accountProvider;

        private Provider programProvider;

        private Provider newsInteractorProvider;

        private Provider seriesListProvider;

        private Provider registerProvider;

        private Provider followerProvider;

        /**
         * Provider mapped under AccountViewModel.class. It combines seven account-repository use
         * cases.
         */
        private Provider accountViewModelFactoryProvider;

        private Provider specialInteractorProvider;

        private Provider eventInteractorProvider;

        private Provider homeInteractorProvider;

        private Provider cornerProvider;

        /**
         * Built over the account repository and shared by the episode details binding and the my
         * page binding.
         */
        private Provider episodeDetailsProvider;

        private Provider episodeDetailsViewModelProvider;

        private Provider programDetailInteractorProvider;

        private Provider sorterProvider;

        private Provider searchSortingProvider;

        private Provider newsRepositoryProvider;

        private Provider programCornerProvider;

        private Provider liveProgramProvider;

        private Provider programListViewModelProvider;

        private Provider stbRepositoryProvider;

        private Provider tokenRepositoryProvider;

        /**
         * Mapped under PurchaseFlow.class, not under a view model class. It is built from the
         * application and two account-repository use cases by SearchFactory.
         */
        private Provider detailsViewModelProvider;

        private Provider downloadProvider;

        private Provider dataProvider;

        private Provider liveRepositoryProvider;

        private Provider downloadRepositoryProvider;

        private Provider watchProvider;

        private Provider programDetailViewModelProvider;

        private Provider followProvider;

        private Provider noticeProvider;

        private Provider programEventProvider;

        private Provider serialViewModelProvider;

        private Provider myPageWatchProvider;

        private Provider followListProvider;

        private Provider serialProvider;

        private Provider homeProvider;

        private Provider serviceProvider;

        private Provider stbLoginProvider;

        private Provider sortingProvider;

        /**
         * Class-keyed map provider holding the nine view model bindings. It is assigned inside the
         * same expression that hands it to ViewModelFactoryBuilder, so this field and the factory
         * refer to one map provider.
         */
        private Provider viewModelMapProvider;

        /**
         * Cached, so every fragment and the base activity receive the same
         * ViewModelProvider.Factory object. The providers inside the map are not wrapped in
         * DoubleCheck here, so this component adds no caching to the view models themselves.
         */
        private Provider viewModelFactoryProvider;

        /**
         * Calls initialize before returning, so every provider field is set before build() hands
         * the component to a caller.
         */
        private AppComponentImpl(AppModule appModuleParam) {

            initialize(appModuleParam);

        }

        /**
         * Assigns providers in dependency order. Each create call receives the current values of
         * the fields it reads, so moving an assignment above the field it depends on would pass
         * that factory a null. DoubleCheck defers creating its object until the first get() and
         * returns the same object afterwards. Unwrapped providers get no caching from this
         * component, so their result on each get() is whatever their factory returns.
         */
        private void initialize(final AppModule appModuleParam) {
            // The application comes from the module. Caching it means every cast to
            // AndroidApplication elsewhere sees the same object.
            this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModuleParam));
            // Must follow the application provider, because it is built from that field.
            this.appContextProvider =
                    DoubleCheck.provider(ContextModule_ProvideContextFactory.create(applicationProvider));
            this.databaseProvider = DoubleCheck.provider(WatchlistStoreFactory.getInstance());
            // Reads both the context and database fields, so it has to follow both assignments.
            this.dataSourceProvider =
                    ProgressRepositoryFactory.create(
                            appContextProvider, databaseProvider);
            // Cached content repository made from the module and the data source. This is the root
            // of the content chain: every factory below that receives apiServiceProvider depends
            // on this line having run first.
            this.apiServiceProvider =
                    DoubleCheck.provider(
                            DataRepositoryFactory.create(
                                    appModuleParam, dataSourceProvider));
            // Wraps the repository for the notifier. It is placed after apiServiceProvider because
            // it reads that field.
            this.serviceWrapperProvider = ServiceWrapperFactory.create(apiServiceProvider);
            // The notifier needs both the application and the wrapper. DoubleCheck makes it a
            // single DownloadController for the component.
            this.notifierProvider =
                    DoubleCheck.provider(
                            NotificationModule_ProvideNotifierFactory.create(
                                    applicationProvider, serviceWrapperProvider));
            // Depends only on the module, so its position among the other assignments does not
            // matter.
            this.glideModuleProvider = DoubleCheck.provider(GlideFactory.create(appModuleParam));
            // SessionProvider.create takes no inputs. The DoubleCheck wrapper is what turns it
            // into one session shared across screens.
            this.appSessionProvider = DoubleCheck.provider(SessionProvider.create());
            this.prefRepositoryProvider =
                    DoubleCheck.provider(SessionStoreFactory.getInstance());
            // Mirrors the content chain: the context plus the preference store feed the account
            // repository below.
            this.cacheRepositoryProvider =
                    SessionRepositoryFactory.create(appContextProvider, prefRepositoryProvider);
            // Cached account repository, the second root. All factories below that take
            // apiRepositoryProvider must come after this line.
            this.apiRepositoryProvider =
                    DoubleCheck.provider(
                            ContentRepositoryFactory.create(
                                    appModuleParam, cacheRepositoryProvider));
            // From here to the top list binding, use-case providers are built over the content
            // repository. None is cached. The exception is watch histories, which reads the
            // account repository.
            this.programUseCaseProvider =
                    GetProgramUseCaseFactory.create(apiServiceProvider);
            this.seriesProvider = SeriesListUseCaseFactory.create(apiServiceProvider);
            this.playbackProvider = GetEpisodeLiveUseCaseFactory.create(apiServiceProvider);
            this.userProvider = UserUseCaseFactory.create(apiServiceProvider);
            this.specialProvider = SpecialListUseCaseFactory.create(apiServiceProvider);
            this.downloadListProvider = DownloadListUseCaseFactory.create(apiServiceProvider);
            this.recommendProvider = RecommendListUseCaseFactory.create(apiServiceProvider);
            this.programsProvider = GetProgramListUseCaseFactory.create(apiServiceProvider);
            this.tabletProvider = GetProgramEventsUseCaseFactory.create(apiServiceProvider);
            this.videoProvider = GetProgramVideosUseCaseFactory.create(apiServiceProvider);
            this.articleProvider = GetProgramNewsUseCaseFactory.create(apiServiceProvider);
            this.eventProvider = GetEventUseCaseFactory.create(apiServiceProvider);
            this.topListProvider = TopListUseCaseFactory.create(apiServiceProvider);
            // Takes the account repository. It is defined this early because the top list
            // interactor needs it, and four later bindings reuse the same provider.
            this.watchHistoryProvider = WatchHistoriesUseCaseFactory.create(apiRepositoryProvider);
            this.mylistProvider = MyListUseCaseFactory.create(apiServiceProvider);
            this.settingsProvider = MyListSettingTokenUseCaseFactory.create(apiServiceProvider);
            this.searchInteractorProvider = SearchUseCaseFactory.create(apiServiceProvider);
            this.liveInteractorProvider = LiveListUseCaseFactory.create(apiServiceProvider);
            this.seriesInteractorProvider = SeriesInteractorFactory.create(apiServiceProvider);
            this.membershipInteractorProvider = MembershipUseCaseFactory.create(apiServiceProvider);
            this.articleInteractorProvider = NewsListUseCaseFactory.create(apiServiceProvider);
            this.imageLoaderProvider = GetUserUseCaseFactory.create(apiServiceProvider);
            // Takes twenty-two providers positionally. All arguments are raw Provider values, so
            // swapping two of them still compiles but hands the interactor the wrong use case, and
            // the mistake only shows up at run time. It is mapped later under
            // TopListViewModel.class.
            this.topListViewModelProvider =
                    TopLevelInteractor.create(
                            programUseCaseProvider,
                            seriesProvider,
                            playbackProvider,
                            userProvider,
                            specialProvider,
                            downloadListProvider,
                            recommendProvider,
                            programsProvider,
                            tabletProvider,
                            videoProvider,
                            articleProvider,
                            eventProvider,
                            topListProvider,
                            watchHistoryProvider,
                            mylistProvider,
                            settingsProvider,
                            searchInteractorProvider,
                            liveInteractorProvider,
                            seriesInteractorProvider,
                            membershipInteractorProvider,
                            articleInteractorProvider,
                            imageLoaderProvider);
            // This block builds seven account-repository use cases whose only consumer is the
            // account view model binding.
            this.loginProvider = StbLoginUseCaseFactory.create(apiRepositoryProvider);
            this.accountProvider = UserAccountUseCaseFactory.create(apiRepositoryProvider);
            this.programProvider = ProgramDetailUseCaseFactory.create(apiRepositoryProvider);
            this.newsInteractorProvider = NewsInteractorFactory.create(apiRepositoryProvider);
            this.seriesListProvider = SeriesListAltUseCaseFactory.create(apiRepositoryProvider);
            this.registerProvider = CreateUserUseCaseFactory.create(apiRepositoryProvider);
            this.followerProvider = FollowerListUseCaseFactory.create(apiRepositoryProvider);
            // Seven positional provider arguments. The same swap risk applies as for the top list
            // interactor, since every argument is a raw Provider.
            this.accountViewModelFactoryProvider =
                    AccountViewModelFactory.create(
                            loginProvider,
                            accountProvider,
                            programProvider,
                            newsInteractorProvider,
                            seriesListProvider,
                            registerProvider,
                            followerProvider);
            // The four providers from here feed the episode details binding together with the
            // account-side episode list and watch histories.
            this.specialInteractorProvider =
                    SpecialInteractorFactory.create(apiServiceProvider);
            this.eventInteractorProvider = EventInteractorFactory.create(apiServiceProvider);
            this.homeInteractorProvider = HomeInteractorFactory.create(apiServiceProvider);
            this.cornerProvider = SpecialCornerUseCaseFactory.create(apiServiceProvider);
            this.episodeDetailsProvider = EpisodeListUseCaseFactory.create(apiRepositoryProvider);
            // Besides use cases, this binding also receives the cached application provider, as do
            // the search factory and my page bindings.
            this.episodeDetailsViewModelProvider =
                    EpisodeDetailsViewModelFactory.create(applicationProvider, specialInteractorProvider, eventInteractorProvider, homeInteractorProvider, cornerProvider, episodeDetailsProvider, watchHistoryProvider);
            // The program list binding is built from five new content-repository interactors plus
            // settingsProvider, which is reused from the top list block, not recreated.
            this.programDetailInteractorProvider =
                    GetProgramDetailUseCaseFactory.create(apiServiceProvider);
            this.sorterProvider = SortingTabUseCaseFactory.create(apiServiceProvider);
            this.searchSortingProvider = ProgramEpisodesUseCaseFactory.create(apiServiceProvider);
            this.newsRepositoryProvider = ProgramNewsInteractorFactory.create(apiServiceProvider);
            this.programCornerProvider = ProgramCornerInteractorFactory.create(apiServiceProvider);
            this.liveProgramProvider = LiveProgramInteractorFactory.create(apiServiceProvider);
            // It is mapped under ProgramListViewModel.class and combines the seven providers
            // listed in its call.
            this.programListViewModelProvider =
                    ProgramListViewModelFactory.create(programDetailInteractorProvider, sorterProvider, settingsProvider, searchSortingProvider, newsRepositoryProvider, programCornerProvider, liveProgramProvider);
            // Two account-repository use cases feed the SearchFactory binding, which is mapped
            // under PurchaseFlow.class.
            this.stbRepositoryProvider = LoginViewUseCaseFactory.create(apiRepositoryProvider);
            this.tokenRepositoryProvider = TokenUseCaseFactory.create(apiRepositoryProvider);
            this.detailsViewModelProvider =
                    SearchFactory.create(applicationProvider, stbRepositoryProvider, tokenRepositoryProvider);
            // The program detail binding reuses searchInteractorProvider and watchHistoryProvider
            // and adds five new content-repository use cases.
            this.downloadProvider = ProgramIncomeUseCaseFactory.create(apiServiceProvider);
            this.dataProvider = ProgramListUseCaseFactory.create(apiServiceProvider);
            this.liveRepositoryProvider = MyListSetUseCaseFactory.create(apiServiceProvider);
            this.downloadRepositoryProvider = MyListGetUseCaseFactory.create(apiServiceProvider);
            this.watchProvider = SearchListUseCaseFactory.create(apiServiceProvider);
            this.programDetailViewModelProvider =
                    ProgramDetailViewModelFactory.create(searchInteractorProvider, downloadProvider, dataProvider, liveRepositoryProvider, downloadRepositoryProvider, watchHistoryProvider, watchProvider);
            // The serial binding takes three content-repository interactors plus the shared watch
            // histories provider.
            this.followProvider = FollowInteractorFactory.create(apiServiceProvider);
            this.noticeProvider = NoticeListUseCaseFactory.create(apiServiceProvider);
            this.programEventProvider = ProgramEventInteractorFactory.create(apiServiceProvider);
            this.serialViewModelProvider =
                    SerialViewModelFactory.create(followProvider, noticeProvider, programEventProvider, watchHistoryProvider);
            // The my page binding takes three account-repository interactors, reuses
            // episodeDetailsProvider and watchHistoryProvider, and also receives the application.
            this.myPageWatchProvider = MyPageWatchInteractorFactory.create(apiRepositoryProvider);
            this.followListProvider = FollowListInteractorFactory.create(apiRepositoryProvider);
            this.serialProvider = SerialInteractorFactory.create(apiRepositoryProvider);
            this.homeProvider =
                    MyPageViewModelFactory.create(applicationProvider, myPageWatchProvider, followListProvider, serialProvider, episodeDetailsProvider, watchHistoryProvider);
            // The search result binding takes two content-repository interactors. It is the last
            // of the nine bindings, and the map below must be assembled only after all nine fields
            // are set.
            this.serviceProvider = SearchServiceInteractorFactory.create(apiServiceProvider);
            this.stbLoginProvider = StbLoginInteractorFactory.create(apiServiceProvider);
            // Mapped under SearchResultViewModel.class as the ninth and final map entry.
            this.sortingProvider = SearchResultViewModelFactory.create(serviceProvider, stbLoginProvider);
            // Maps each view model class to its provider for the shared view model factory.
            this.viewModelFactoryProvider =
                    DoubleCheck.provider(
                            ViewModelFactoryBuilder.create(
                                    this.viewModelMapProvider = MapProviderFactory.builder(9)
                                            .put(TopListViewModel.class, topListViewModelProvider)
                                            .put(AccountViewModel.class, accountViewModelFactoryProvider)
                                            .put(EpisodeDetailsViewModel.class, episodeDetailsViewModelProvider)
                                            .put(ProgramListViewModel.class, programListViewModelProvider)
                                            .put(PurchaseFlow.class, detailsViewModelProvider)
                                            .put(ProgramDetailViewModel.class, programDetailViewModelProvider)
                                            .put(SerialViewModel.class, serialViewModelProvider)
                                            .put(MyPageViewModel.class, homeProvider)
                                            .put(SearchResultViewModel.class, sortingProvider)
                                            .build()));
        }

        /**
         * Sets the two members every fragment here receives: the shared AppSession and the shared
         * view model factory. Both come from cached providers. For example, injecting HomeFragment
         * and then NewsFragment gives both the very same session and factory objects. Most
         * fragment helpers below follow this exact pattern. Only the MyList and DownloadList
         * helpers add a third member.
         */
        private HomeFragment injectHomeFragmentMembers(HomeFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private NewsFragment injectNewsFragmentMembers(NewsFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private NewsDetailFragment injectNewsDetailFragmentMembers(NewsDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private LiveFragment injectLiveFragmentMembers(LiveFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private TopFragment injectTopFragmentMembers(TopFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Same two-member pattern. The program detail view model this fragment can obtain through
         * the factory is the binding mapped under ProgramDetailViewModel.class.
         */
        private ProgramDetailFragment injectProgramDetailFragmentMembers(
                ProgramDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private LiveDetailsFragment injectLiveDetailsFragmentMembers(LiveDetailsFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * The Glide RequestManager is not a constructor argument of the adapter, so it is set here
         * after construction. Only adapters that pass through createImageLoaderInstance receive
         * it.
         */
        private PlayerNotificationAdapter injectImageLoaderMembers(
                PlayerNotificationAdapter instance) {
            ImageLoaderInjector.injectImageLoader(instance, (com.bumptech.glide.RequestManager) glideModuleProvider.get());
            return instance;
        }

        private LiveDetailsPremiumFragment injectLiveDetailsPremiumFragmentMembers(
                LiveDetailsPremiumFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private LoginFragment injectLoginFragmentMembers(LoginFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private WebViewFragment injectWebViewFragmentMembers(WebViewFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private LoginFormFragment injectLoginFormFragmentMembers(LoginFormFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private RegisterFragment injectRegisterFragmentMembers(RegisterFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private StbLoginFragment injectStbLoginFragmentMembers(StbLoginFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private MemberFragment injectMemberFragmentMembers(MemberFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Adds a presenter to the usual pair. This fragment gets an EpisodeListAdapter, whereas
         * DownloadListFragment gets an EpisodeListAdapter2, although both wrap the same kind of
         * episode-detail use case.
         */
        private MyListFragment injectMyListFragmentMembers(MyListFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            // createMyPageNotifier builds a new EpisodeListAdapter, with a new use case, on
            // each call. Nothing is shared between fragment instances except the underlying
            // repository.
            MyListFragmentInjector.injectPresenter(instance, createMyPageNotifier());
            return instance;
        }

        /**
         * Reached through injectFollow. injectFollowList uses the helper below. Both set the same
         * two members on a FollowListFragment, so either entry point leaves the fragment in the
         * same state.
         */
        private FollowListFragment injectFollowFragmentMembers(FollowListFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Reached through injectFollowList; its effect matches the injectFollow helper above.
         */
        private FollowListFragment injectFollowListFragmentMembers(FollowListFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private WatchHistoryFragment injectWatchHistoryFragmentMembers(
                WatchHistoryFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SettingsDownloadFragment injectSettingsDownloadFragmentMembers(
                SettingsDownloadFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Third member is an EpisodeListAdapter2 from createMyPageRepository; MyListFragment
         * receives the other adapter type.
         */
        private DownloadListFragment injectDownloadListFragmentMembers(
                DownloadListFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            // A new EpisodeListAdapter2 is built for each injection. It wraps its own
            // GetEpisodeDetailUseCase.
            DownloadListFragmentInjector.injectPresenter(instance, createMyPageRepository());
            return instance;
        }

        private SettingsStreamingFragment injectSettingsStreamingFragmentMembers(
                SettingsStreamingFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private NoticeFragment injectNoticeFragmentMembers(NoticeFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private RequestsFragment injectRequestsFragmentMembers(RequestsFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private OtherFragment injectOtherFragmentMembers(OtherFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private BackgroundSettingFragment injectBackgroundSettingFragmentMembers(
                BackgroundSettingFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private PremiumListFragment injectPremiumListFragmentMembers(
                PremiumListFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private PremiumListTabletFragment injectPremiumListTabletFragmentMembers(
                PremiumListTabletFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SpecialFragment injectSpecialFragmentMembers(SpecialFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SpecialDetailFragment injectSpecialDetailFragmentMembers(
                SpecialDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SerialFragment injectSerialFragmentMembers(SerialFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SeePastNewsFragment injectSeePastNewsFragmentMembers(
                SeePastNewsFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SerialDetailFragment injectSerialDetailFragmentMembers(
                SerialDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private CasterFragment injectCasterFragmentMembers(CasterFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private CasterDetailFragment injectCasterDetailFragmentMembers(
                CasterDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private CarouselDetailFragment injectCarouselDetailFragmentMembers(
                CarouselDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private RichFocusDetailsFragment injectRichFocusDetailsFragmentMembers(
                RichFocusDetailsFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SearchFragment injectSearchFragmentMembers(SearchFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SearchSortingFragment injectSearchSortingFragmentMembers(
                SearchSortingFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SearchResultFragment injectSearchResultFragmentMembers(
                SearchResultFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private SearchProgramFragment injectSearchProgramFragmentMembers(
                SearchProgramFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private ArticleFragment injectArticleFragmentMembers(ArticleFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private ArticleDetailFragment injectArticleDetailFragmentMembers(
                ArticleDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private EventDetailFragment injectEventDetailFragmentMembers(
                EventDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private OriginalProgramDetailFragment injectOriginalProgramDetailFragmentMembers(
                OriginalProgramDetailFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private ProgramsFragment injectProgramsFragmentMembers(ProgramsFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private ProgramDetailsTabletFragment injectProgramDetailsTabletFragmentMembers(
                ProgramDetailsTabletFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private ProgramEventFragment injectProgramEventFragmentMembers(
                ProgramEventFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        private ProgramCornerFragment injectProgramCornerFragmentMembers(
                ProgramCornerFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Builds a new adapter from the cached application and a new episode-detail use case. Only
         * the MyList helper calls it.
         */
        private EpisodeListAdapter createMyPageNotifier() {
            return new EpisodeListAdapter((AndroidApplication) applicationProvider.get(), createListRepository());
        }

        /**
         * Same construction as the helper above, but for EpisodeListAdapter2. Only the
         * DownloadList helper calls it.
         */
        private EpisodeListAdapter2 createMyPageRepository() {
            return new EpisodeListAdapter2((AndroidApplication) applicationProvider.get(), createListRepository());
        }

        /**
         * Three helpers call it: both adapter builders and createDownloadService. Each call wraps
         * the one cached content repository in a new use case. The cast throws ClassCastException
         * if apiServiceProvider's binding yields another type.
         */
        private GetEpisodeDetailUseCase createListRepository() {
            return new GetEpisodeDetailUseCase((ContentRepository) apiServiceProvider.get());
        }

        private EpisodeDetailsFragment injectEpisodeDetailsFragmentMembers(
                EpisodeDetailsFragment instance) {
            BaseFragmentInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseFragmentInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * News widgets, medium and large, receive only an EpisodeByParamUseCase. Unlike fragments,
         * widgets get neither the session nor the view model factory.
         */
        private MediumNewsWidget injectMediumNewsWidgetMembers(MediumNewsWidget instance) {
            MediumNewsWidgetInjector.injectInteractor(instance, createLocalRepository());
            return instance;
        }

        /**
         * Makes a new use case per call over the cached content repository. Both news widget
         * helpers call it.
         */
        private EpisodeByParamUseCase createLocalRepository() {
            return new EpisodeByParamUseCase((ContentRepository) apiServiceProvider.get());
        }

        /**
         * Follow widgets, medium and large, receive an AccountRemoveUseCase, which reads the
         * account side rather than the content side.
         */
        private MediumFollowWidget injectMediumFollowWidgetMembers(MediumFollowWidget instance) {
            MediumFollowWidgetInjector.injectInteractor(instance, createWidgetRepository());
            return instance;
        }

        /**
         * Makes a new use case per call over the cached account repository, cast to
         * AccountRepository. Both follow widget helpers call it.
         */
        private AccountRemoveUseCase createWidgetRepository() {
            return new AccountRemoveUseCase((AccountRepository) apiRepositoryProvider.get());
        }

        /**
         * Same interactor type as the medium follow widget, but a separate instance, because
         * createWidgetRepository builds a new use case on each call.
         */
        private LargeFollowWidget injectLargeFollowWidgetMembers(LargeFollowWidget instance) {
            LargeFollowWidgetInjector.injectInteractor(instance, createWidgetRepository());
            return instance;
        }

        /**
         * Same interactor type as the medium news widget, again a new instance per injection.
         */
        private LargeNewsWidget injectLargeNewsWidgetMembers(LargeNewsWidget instance) {
            LargeNewsWidgetInjector.injectInteractor(instance, createLocalRepository());
            return instance;
        }

        /**
         * Builds the application's PlaybackNavigator from the cached application plus two new
         * content-repository use cases: line-up first, then episode detail, matching the
         * constructor's parameter order.
         */
        private PlaybackNavigator createDownloadService() {
            return new PlaybackNavigator(
                    (AndroidApplication) applicationProvider.get(), createSessionRepository(), createListRepository());
        }

        /**
         * Makes a new line-up use case over the cached content repository. Only the navigator
         * helper calls it.
         */
        private GetEpisodeLineUpUseCase createSessionRepository() {
            return new GetEpisodeLineUpUseCase((ContentRepository) apiServiceProvider.get());
        }

        /**
         * Gets the adapter from PresenterFactory and then runs it through
         * injectImageLoaderMembers. The adapter returned here therefore already holds the shared
         * RequestManager.
         */
        private PlayerNotificationAdapter createImageLoaderInstance() {
            return injectImageLoaderMembers(
                    PresenterFactory.create((AndroidApplication) applicationProvider.get()));
        }

        /**
         * Makes a new session manager each call, given only the cached application.
         */
        private PlayerSessionManager createAppStatusProvider() {
            return new PlayerSessionManager((AndroidApplication) applicationProvider.get());
        }

        /**
         * Each public FragmentInjector method from here on forwards to one private helper and
         * ignores its return value.
         */
        @Override
        public void injectProgramDetail(ProgramDetailFragment fragment) {
            injectProgramDetailFragmentMembers(fragment);
        }

        @Override
        public void injectLargeNewsWidget(LargeNewsWidget widget) {
            injectLargeNewsWidgetMembers(widget);
        }

        @Override
        public void injectSeePastNews(SeePastNewsFragment fragment) {
            injectSeePastNewsFragmentMembers(fragment);
        }

        @Override
        public void injectSearchResult(SearchResultFragment fragment) {
            injectSearchResultFragmentMembers(fragment);
        }

        @Override
        public void injectHome(HomeFragment fragment) {
            injectHomeFragmentMembers(fragment);
        }

        @Override
        public void injectMember(MemberFragment fragment) {
            injectMemberFragmentMembers(fragment);
        }

        @Override
        public void injectNews(NewsFragment fragment) {
            injectNewsFragmentMembers(fragment);
        }

        @Override
        public void injectProgramEvent(ProgramEventFragment fragment) {
            injectProgramEventFragmentMembers(fragment);
        }

        @Override
        public void injectSerial(SerialFragment fragment) {
            injectSerialFragmentMembers(fragment);
        }

        @Override
        public void injectTop(TopFragment fragment) {
            injectTopFragmentMembers(fragment);
        }

        /**
         * Routes to the application helper, which fills four application members instead of the
         * fragment pair.
         */
        @Override
        public void injectApplication(AndroidApplication instance) {
            injectApplicationMembers(instance);
        }

        @Override
        public void injectLiveDetailsPremium(LiveDetailsPremiumFragment fragment) {
            injectLiveDetailsPremiumFragmentMembers(fragment);
        }

        @Override
        public void injectArticleDetail(ArticleDetailFragment fragment) {
            injectArticleDetailFragmentMembers(fragment);
        }

        @Override
        public void injectLiveDetails(LiveDetailsFragment fragment) {
            injectLiveDetailsFragmentMembers(fragment);
        }

        @Override
        public void injectNewsDetail(NewsDetailFragment fragment) {
            injectNewsDetailFragmentMembers(fragment);
        }

        @Override
        public void injectPremiumList(PremiumListFragment fragment) {
            injectPremiumListFragmentMembers(fragment);
        }

        @Override
        public void injectEventDetail(EventDetailFragment fragment) {
            injectEventDetailFragmentMembers(fragment);
        }

        @Override
        public void injectLive(LiveFragment fragment) {
            injectLiveFragmentMembers(fragment);
        }

        @Override
        public void injectSerialDetail(SerialDetailFragment fragment) {
            injectSerialDetailFragmentMembers(fragment);
        }

        @Override
        public void injectPrograms(ProgramsFragment fragment) {
            injectProgramsFragmentMembers(fragment);
        }

        @Override
        public void injectMyList(MyListFragment fragment) {
            injectMyListFragmentMembers(fragment);
        }

        @Override
        public void injectSearchProgram(SearchProgramFragment fragment) {
            injectSearchProgramFragmentMembers(fragment);
        }

        @Override
        public void injectEpisodeDetails(EpisodeDetailsFragment fragment) {
            injectEpisodeDetailsFragmentMembers(fragment);
        }

        @Override
        public void injectPremiumListTablet(PremiumListTabletFragment fragment) {
            injectPremiumListTabletFragmentMembers(fragment);
        }

        @Override
        public void injectRegister(RegisterFragment fragment) {
            injectRegisterFragmentMembers(fragment);
        }

        /**
         * Uses injectFollowListFragmentMembers. injectFollow reaches the twin helper for the same
         * fragment type with the same effect.
         */
        @Override
        public void injectFollowList(FollowListFragment fragment) {
            injectFollowListFragmentMembers(fragment);
        }

        @Override
        public void injectSettingsDownload(SettingsDownloadFragment fragment) {
            injectSettingsDownloadFragmentMembers(fragment);
        }

        @Override
        public void injectBackgroundSetting(BackgroundSettingFragment fragment) {
            injectBackgroundSettingFragmentMembers(fragment);
        }

        @Override
        public void injectCasterDetail(CasterDetailFragment fragment) {
            injectCasterDetailFragmentMembers(fragment);
        }

        @Override
        public void injectLogin(LoginFragment fragment) {
            injectLoginFragmentMembers(fragment);
        }

        @Override
        public void injectSearch(SearchFragment fragment) {
            injectSearchFragmentMembers(fragment);
        }

        @Override
        public void injectCarouselDetail(CarouselDetailFragment fragment) {
            injectCarouselDetailFragmentMembers(fragment);
        }

        @Override
        public void injectSpecialDetail(SpecialDetailFragment fragment) {
            injectSpecialDetailFragmentMembers(fragment);
        }

        @Override
        public void injectLoginForm(LoginFormFragment fragment) {
            injectLoginFormFragmentMembers(fragment);
        }

        /**
         * Follow widget entry point. The widget receives a new AccountRemoveUseCase on every call.
         */
        @Override
        public void injectLargeFollowWidget(LargeFollowWidget widget) {
            injectLargeFollowWidgetMembers(widget);
        }

        @Override
        public void injectProgramCorner(ProgramCornerFragment fragment) {
            injectProgramCornerFragmentMembers(fragment);
        }

        @Override
        public void injectProgramDetailsTablet(ProgramDetailsTabletFragment fragment) {
            injectProgramDetailsTabletFragmentMembers(fragment);
        }

        @Override
        public void injectCaster(CasterFragment fragment) {
            injectCasterFragmentMembers(fragment);
        }

        @Override
        public void injectRichFocusDetails(RichFocusDetailsFragment fragment) {
            injectRichFocusDetailsFragmentMembers(fragment);
        }

        @Override
        public void injectSettingsStreaming(SettingsStreamingFragment fragment) {
            injectSettingsStreamingFragmentMembers(fragment);
        }

        @Override
        public void injectWebView(WebViewFragment fragment) {
            injectWebViewFragmentMembers(fragment);
        }

        @Override
        public void injectRequests(RequestsFragment fragment) {
            injectRequestsFragmentMembers(fragment);
        }

        @Override
        public void injectArticle(ArticleFragment fragment) {
            injectArticleFragmentMembers(fragment);
        }

        @Override
        public void injectStbLogin(StbLoginFragment fragment) {
            injectStbLoginFragmentMembers(fragment);
        }

        @Override
        public void injectSpecial(SpecialFragment fragment) {
            injectSpecialFragmentMembers(fragment);
        }

        @Override
        public void injectDownloadList(DownloadListFragment fragment) {
            injectDownloadListFragmentMembers(fragment);
        }

        @Override
        public void injectWatchHistory(WatchHistoryFragment fragment) {
            injectWatchHistoryFragmentMembers(fragment);
        }

        /**
         * Takes the same FollowListFragment type as injectFollowList and sets the same two
         * members.
         */
        @Override
        public void injectFollow(FollowListFragment fragment) {
            injectFollowFragmentMembers(fragment);
        }

        @Override
        public void injectMediumFollowWidget(MediumFollowWidget widget) {
            injectMediumFollowWidgetMembers(widget);
        }

        @Override
        public void injectOriginalProgramDetail(OriginalProgramDetailFragment fragment) {
            injectOriginalProgramDetailFragmentMembers(fragment);
        }

        /**
         * Takes a BaseActivity, not a fragment, and forwards it to the activity helper, which uses
         * BaseActivityInjector.
         */
        @Override
        public void injectPayload(BaseActivity baseActivity) {
            injectBaseFragmentMembers(baseActivity);
        }

        @Override
        public void injectOther(OtherFragment fragment) {
            injectOtherFragmentMembers(fragment);
        }

        @Override
        public void injectSearchSorting(SearchSortingFragment fragment) {
            injectSearchSortingFragmentMembers(fragment);
        }

        /**
         * News widget entry point. Each call hands the widget a new EpisodeByParamUseCase.
         */
        @Override
        public void injectMediumNewsWidget(MediumNewsWidget widget) {
            injectMediumNewsWidgetMembers(widget);
        }

        @Override
        public void injectNotice(NoticeFragment fragment) {
            injectNoticeFragmentMembers(fragment);
        }

        /**
         * Fills the application with one cached DownloadController and three objects the create
         * helpers build on the spot. Calling injectApplication again on the same application would
         * pass the same controller but three new instances.
         */
        private AndroidApplication injectApplicationMembers(AndroidApplication instance) {
            // The cached notifier is cast to DownloadController, so the notifier binding must
            // produce that type.
            AppInjector.injectDownloadController(instance, (DownloadController) notifierProvider.get());
            // The adapter already holds the shared RequestManager, set inside
            // createImageLoaderInstance before it reaches this call.
            AppInjector.injectPlayerNotificationAdapter(instance, createImageLoaderInstance());
            AppInjector.injectPlayerSessionManager(instance, createAppStatusProvider());
            // The navigator carries its own line-up and episode-detail use cases, separate from
            // the use cases held by the MyList and DownloadList adapters.
            AppInjector.injectPlaybackNavigator(instance, createDownloadService());
            return instance;
        }

        /**
         * The activity receives the same cached session and view model factory as fragments, plus
         * a new AccountByKeyUseCase.
         */
        private BaseActivity injectBaseFragmentMembers(BaseActivity instance) {
            BaseActivityInjector.injectAppSession(instance, (AppSession) appSessionProvider.get());
            BaseActivityInjector.injectAccountByKey(
                    instance, createUserRepository());
            BaseActivityInjector.injectViewModelFactory(
                    instance, (ViewModelProvider.Factory) viewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Makes a new use case per call over the cached account repository. Only the activity
         * helper calls it.
         */
        private AccountByKeyUseCase createUserRepository() {
            return new AccountByKeyUseCase((AccountRepository) apiRepositoryProvider.get());
        }
    }
}
