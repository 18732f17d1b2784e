package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeByIdUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class TopListUseCaseFactory implements Factory<EpisodeByIdUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public TopListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeByIdUseCase get() {
    return new EpisodeByIdUseCase(repositoryProvider.get());
  }

  public static TopListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new TopListUseCaseFactory(repositoryProvider);
  }
}
