package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeByKeyUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class UserUseCaseFactory implements Factory<EpisodeByKeyUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public UserUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeByKeyUseCase get() {
    return new EpisodeByKeyUseCase(repositoryProvider.get());
  }

  public static UserUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new UserUseCaseFactory(repositoryProvider);
  }
}
