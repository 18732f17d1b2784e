package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeDetailUseCase2 over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class RecommendListUseCaseFactory implements Factory<EpisodeDetailUseCase2> {
  private final Provider<ContentRepository> repositoryProvider;

  public RecommendListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeDetailUseCase2 get() {
    return new EpisodeDetailUseCase2(repositoryProvider.get());
  }

  public static RecommendListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new RecommendListUseCaseFactory(repositoryProvider);
  }
}
