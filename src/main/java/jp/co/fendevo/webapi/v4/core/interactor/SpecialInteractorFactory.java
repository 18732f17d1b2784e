package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new CheckDownloadableUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SpecialInteractorFactory implements Factory<CheckDownloadableUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public SpecialInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CheckDownloadableUseCase get() {
    return new CheckDownloadableUseCase(repositoryProvider.get());
  }

  public static SpecialInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SpecialInteractorFactory(repositoryProvider);
  }
}
