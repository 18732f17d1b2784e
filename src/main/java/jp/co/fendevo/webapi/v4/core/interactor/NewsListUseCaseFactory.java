package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeDetailUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class NewsListUseCaseFactory implements Factory<EpisodeDetailUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public NewsListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeDetailUseCase get() {
    return new EpisodeDetailUseCase(repositoryProvider.get());
  }

  public static NewsListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new NewsListUseCaseFactory(repositoryProvider);
  }
}
