package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetTopBannerUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class LiveListUseCaseFactory implements Factory<GetTopBannerUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public LiveListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetTopBannerUseCase get() {
    return new GetTopBannerUseCase(repositoryProvider.get());
  }

  public static LiveListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new LiveListUseCaseFactory(repositoryProvider);
  }
}
