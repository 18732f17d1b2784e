package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeByIntIdUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetEventUseCaseFactory implements Factory<EpisodeByIntIdUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetEventUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeByIntIdUseCase get() {
    return new EpisodeByIntIdUseCase(repositoryProvider.get());
  }

  public static GetEventUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetEventUseCaseFactory(repositoryProvider);
  }
}
