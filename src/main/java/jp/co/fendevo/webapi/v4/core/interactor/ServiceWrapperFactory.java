package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetDownloadUrlUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ServiceWrapperFactory implements Factory<GetDownloadUrlUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public ServiceWrapperFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetDownloadUrlUseCase get() {
    return new GetDownloadUrlUseCase(repositoryProvider.get());
  }

  public static ServiceWrapperFactory create(Provider<ContentRepository> repositoryProvider) {
    return new ServiceWrapperFactory(repositoryProvider);
  }
}
