package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeByIdUseCase2 over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class NoticeListUseCaseFactory implements Factory<EpisodeByIdUseCase2> {
  private final Provider<ContentRepository> repositoryProvider;

  public NoticeListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeByIdUseCase2 get() {
    return new EpisodeByIdUseCase2(repositoryProvider.get());
  }

  public static NoticeListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new NoticeListUseCaseFactory(repositoryProvider);
  }
}
