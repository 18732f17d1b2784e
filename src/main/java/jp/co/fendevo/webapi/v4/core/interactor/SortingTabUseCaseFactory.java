package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeSearchUseCase2 over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SortingTabUseCaseFactory implements Factory<EpisodeSearchUseCase2> {
  private final Provider<ContentRepository> repositoryProvider;

  public SortingTabUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeSearchUseCase2 get() {
    return new EpisodeSearchUseCase2(repositoryProvider.get());
  }

  public static SortingTabUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SortingTabUseCaseFactory(repositoryProvider);
  }
}
