package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeAddUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class FollowInteractorFactory implements Factory<EpisodeAddUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public FollowInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeAddUseCase get() {
    return new EpisodeAddUseCase(repositoryProvider.get());
  }

  public static FollowInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new FollowInteractorFactory(repositoryProvider);
  }
}
