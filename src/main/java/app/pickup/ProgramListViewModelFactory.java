/*
 * Dependency-injection factory for ProgramListViewModel that stores seven providers of episode and
 * chat use cases. Each get() resolves one instance from each provider and builds a new view model.
 * Both create and the constructor accept raw Providers, while newInstance builds from resolved use
 * cases. All paths keep the same argument order, which must match the ProgramListViewModel
 * constructor.
 */
package app.pickup;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByKeyUseCase2;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeListUseCase2;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeSearchUseCase2;
import jp.co.fendevo.webapi.v4.core.interactor.GetChatCommentUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetChatInfoUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetChatActionUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.SetChatUserNameUseCase;
import jp.co.fendevo.webapi.v4.features.program.ProgramListViewModel;

public final class ProgramListViewModelFactory implements Provider {
   private final Provider<EpisodeByKeyUseCase2> programsProvider;

   private final Provider<EpisodeSearchUseCase2> sortProvider;

   private final Provider<EpisodeListUseCase2> filterProvider;

   private final Provider<GetChatInfoUseCase> pagingProvider;

   private final Provider<GetChatCommentUseCase> genreProvider;

   private final Provider<GetChatActionUseCase> rankProvider;

   private final Provider<SetChatUserNameUseCase> scheduleProvider;

   public ProgramListViewModelFactory(
            Provider programsProvider,
            Provider sortProvider,
            Provider filterProvider,
            Provider pagingProvider,
            Provider genreProvider,
            Provider rankProvider,
            Provider scheduleProvider) {
      // Unchecked casts: generics are erased, so nothing is verified here, and a provider yielding
      // the wrong type fails with ClassCastException only when get() passes its result to
      // newInstance.
      this.programsProvider = (Provider<EpisodeByKeyUseCase2>) programsProvider;
      this.sortProvider = (Provider<EpisodeSearchUseCase2>) sortProvider;
      this.filterProvider = (Provider<EpisodeListUseCase2>) filterProvider;
      this.pagingProvider = (Provider<GetChatInfoUseCase>) pagingProvider;
      this.genreProvider = (Provider<GetChatCommentUseCase>) genreProvider;
      this.rankProvider = (Provider<GetChatActionUseCase>) rankProvider;
      this.scheduleProvider = (Provider<SetChatUserNameUseCase>) scheduleProvider;
   }

    /**
     * Resolves the providers in field order, one get() each, so each view model gets new or shared
     * use cases as each provider decides.
     */
    public ProgramListViewModel get() {
      return newInstance(this.programsProvider.get(), this.sortProvider.get(), this.filterProvider.get(), this.pagingProvider.get(), this.genreProvider.get(), this.rankProvider.get(), this.scheduleProvider.get());
   }

    /**
     * Static equivalent of the constructor, taking the providers in the same order.
     */
    public static ProgramListViewModelFactory create(Provider programsProvider, Provider sortProvider, Provider filterProvider, Provider pagingProvider, Provider genreProvider, Provider rankProvider, Provider scheduleProvider) {
      return new ProgramListViewModelFactory(programsProvider, sortProvider, filterProvider, pagingProvider, genreProvider, rankProvider, scheduleProvider);
   }

    /**
     * Field types, not parameter names, fix each slot; e.g. the GetChatInfoUseCase goes fourth.
     */
    public static ProgramListViewModel newInstance(
            EpisodeByKeyUseCase2 programsProvider,
            EpisodeSearchUseCase2 sortProvider,
            EpisodeListUseCase2 filterProvider,
            GetChatInfoUseCase pagingProvider,
            GetChatCommentUseCase genreProvider,
            GetChatActionUseCase rankProvider,
            SetChatUserNameUseCase scheduleProvider) {
      return new ProgramListViewModel(programsProvider, sortProvider, filterProvider, pagingProvider, genreProvider, rankProvider, scheduleProvider);
   }
}
