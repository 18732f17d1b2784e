package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeByIntKeyUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class DownloadListUseCaseFactory implements Factory<EpisodeByIntKeyUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public DownloadListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeByIntKeyUseCase get() {
    return new EpisodeByIntKeyUseCase(repositoryProvider.get());
  }

  public static DownloadListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new DownloadListUseCaseFactory(repositoryProvider);
  }
}
