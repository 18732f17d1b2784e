package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeListUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class MyListUseCaseFactory implements Factory<EpisodeListUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public MyListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeListUseCase get() {
    return new EpisodeListUseCase(repositoryProvider.get());
  }

  public static MyListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new MyListUseCaseFactory(repositoryProvider);
  }
}
