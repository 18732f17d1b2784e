package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeSummaryUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SearchListUseCaseFactory implements Factory<EpisodeSummaryUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public SearchListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeSummaryUseCase get() {
    return new EpisodeSummaryUseCase(repositoryProvider.get());
  }

  public static SearchListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SearchListUseCaseFactory(repositoryProvider);
  }
}
