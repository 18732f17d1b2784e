package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeListUseCase2 over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class MyListSettingTokenUseCaseFactory implements Factory<EpisodeListUseCase2> {
  private final Provider<ContentRepository> repositoryProvider;

  public MyListSettingTokenUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeListUseCase2 get() {
    return new EpisodeListUseCase2(repositoryProvider.get());
  }

  public static MyListSettingTokenUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new MyListSettingTokenUseCaseFactory(repositoryProvider);
  }
}
