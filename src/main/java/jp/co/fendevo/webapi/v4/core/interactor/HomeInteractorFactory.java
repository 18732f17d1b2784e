package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetEpisodeDetailUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class HomeInteractorFactory implements Factory<GetEpisodeDetailUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public HomeInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetEpisodeDetailUseCase get() {
    return new GetEpisodeDetailUseCase(repositoryProvider.get());
  }

  public static HomeInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new HomeInteractorFactory(repositoryProvider);
  }
}
