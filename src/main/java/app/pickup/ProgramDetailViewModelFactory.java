/*
 * Dependency-injection factory for ProgramDetailViewModel that stores seven providers, one per use
 * case. On each get() it pulls one instance from every provider and passes them to the view model
 * constructor. create wraps the same seven providers in a new factory, and newInstance builds the
 * view model from use cases already in hand; get() also goes through newInstance. The argument
 * order is the same in all three paths and must match the ProgramDetailViewModel constructor.
 */
package app.pickup;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeSummaryUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetPremiumListUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetPremiumPageUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListCarouselEpisodeUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListEpisodeEventUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListEpisodeUseCase;
import jp.co.fendevo.webapi.v4.features.program.ProgramDetailViewModel;

public final class ProgramDetailViewModelFactory implements Provider {
   /**
    * The declared type of each provider, not the field name, sets which use case it yields; this
    * one fills the first view model argument.
    */
   private final Provider<GetProgramListEpisodeUseCase> programDetailProvider;

   private final Provider<GetProgramListCarouselEpisodeUseCase> episodeProvider;

   private final Provider<GetProgramListEpisodeEventUseCase> channelProvider;

   private final Provider<GetPremiumPageUseCase> favoriteProvider;

   private final Provider<GetPremiumListUseCase> reminderProvider;

   private final Provider<AccountByRequestUseCase> shareProvider;

   private final Provider<EpisodeSummaryUseCase> historyProvider;

   public ProgramDetailViewModelFactory(Provider<GetProgramListEpisodeUseCase> programDetailProvider, Provider<GetProgramListCarouselEpisodeUseCase> episodeProvider, Provider<GetProgramListEpisodeEventUseCase> channelProvider, Provider<GetPremiumPageUseCase> favoriteProvider, Provider<GetPremiumListUseCase> reminderProvider, Provider<AccountByRequestUseCase> shareProvider, Provider<EpisodeSummaryUseCase> historyProvider) {
      this.programDetailProvider = programDetailProvider;
      this.episodeProvider = episodeProvider;
      this.channelProvider = channelProvider;
      this.favoriteProvider = favoriteProvider;
      this.reminderProvider = reminderProvider;
      this.shareProvider = shareProvider;
      this.historyProvider = historyProvider;
   }

    /**
     * Calls get() on every provider once per view model, left to right, so whether use cases are
     * shared or fresh is up to each provider.
     */
    public ProgramDetailViewModel get() {
      return newInstance(this.programDetailProvider.get(), this.episodeProvider.get(), this.channelProvider.get(), this.favoriteProvider.get(), this.reminderProvider.get(), this.shareProvider.get(), this.historyProvider.get());
   }

    /**
     * Takes raw Providers, so passing them to the typed constructor is an unchecked conversion; a
     * provider of the wrong type shows up only as a ClassCastException when get() runs.
     */
    public static ProgramDetailViewModelFactory create(
            Provider programDetailProvider,
            Provider episodeProvider,
            Provider channelProvider,
            Provider favoriteProvider,
            Provider reminderProvider,
            Provider shareProvider,
            Provider historyProvider) {
      return new ProgramDetailViewModelFactory(programDetailProvider, episodeProvider, channelProvider, favoriteProvider, reminderProvider, shareProvider, historyProvider);
   }

    /**
     * Parameter names repeat the provider fields but receive resolved use cases, forwarded in the
     * same order to the view model constructor.
     */
    public static ProgramDetailViewModel newInstance(
            GetProgramListEpisodeUseCase programDetailProvider,
            GetProgramListCarouselEpisodeUseCase episodeProvider,
            GetProgramListEpisodeEventUseCase channelProvider,
            GetPremiumPageUseCase favoriteProvider,
            GetPremiumListUseCase reminderProvider,
            AccountByRequestUseCase shareProvider,
            EpisodeSummaryUseCase historyProvider) {
      return new ProgramDetailViewModel(programDetailProvider, episodeProvider, channelProvider, favoriteProvider, reminderProvider, shareProvider, historyProvider);
   }
}
