/*
 * Supplies SearchResultViewModel instances to a javax.inject based injector. The two providers are
 * kept from construction, and get pulls one GetSearchResult and one GetProgramMaster from them and
 * passes both to newInstance, which runs the view model's constructor. The static create is an
 * alternative to calling the constructor directly.
 */
package injection;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.core.interactor.GetProgramMaster;
import jp.co.fendevo.webapi.v4.core.interactor.GetSearchResult;
import jp.co.fendevo.webapi.v4.features.search.SearchResultViewModel;

public final class SearchResultViewModelFactory implements Provider<SearchResultViewModel> {
  private final Provider<GetSearchResult> interactorProvider;

  private final Provider<GetProgramMaster> repositoryProvider;

  public SearchResultViewModelFactory(Provider<GetSearchResult> interactorProvider,
      Provider<GetProgramMaster> repositoryProvider) {
    this.interactorProvider = interactorProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SearchResultViewModel get() {
    // Both providers are asked again on every call, so whether instances are shared is up to those
    // providers.
    return newInstance(interactorProvider.get(), repositoryProvider.get());
  }

  public static SearchResultViewModelFactory create(Provider<GetSearchResult> interactorProvider,
      Provider<GetProgramMaster> repositoryProvider) {
    return new SearchResultViewModelFactory(interactorProvider, repositoryProvider);
  }

  public static SearchResultViewModel newInstance(GetSearchResult interactor,
      GetProgramMaster repository) {
    return new SearchResultViewModel(interactor, repository);
  }
}
