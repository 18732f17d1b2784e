package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetSearchResult over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SearchServiceInteractorFactory implements Factory<GetSearchResult> {
  private final Provider<ContentRepository> repositoryProvider;

  public SearchServiceInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetSearchResult get() {
    return new GetSearchResult(repositoryProvider.get());
  }

  public static SearchServiceInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SearchServiceInteractorFactory(repositoryProvider);
  }
}
