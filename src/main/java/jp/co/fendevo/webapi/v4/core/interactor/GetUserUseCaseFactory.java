package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeCatalogUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetUserUseCaseFactory implements Factory<EpisodeCatalogUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetUserUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeCatalogUseCase get() {
    return new EpisodeCatalogUseCase(repositoryProvider.get());
  }

  public static GetUserUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetUserUseCaseFactory(repositoryProvider);
  }
}
