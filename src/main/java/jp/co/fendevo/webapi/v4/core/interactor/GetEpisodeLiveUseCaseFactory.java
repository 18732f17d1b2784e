package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeByRequestUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetEpisodeLiveUseCaseFactory implements Factory<EpisodeByRequestUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetEpisodeLiveUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeByRequestUseCase get() {
    return new EpisodeByRequestUseCase(repositoryProvider.get());
  }

  public static GetEpisodeLiveUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetEpisodeLiveUseCaseFactory(repositoryProvider);
  }
}
