package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetTopMenuUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SeriesInteractorFactory implements Factory<GetTopMenuUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public SeriesInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetTopMenuUseCase get() {
    return new GetTopMenuUseCase(repositoryProvider.get());
  }

  public static SeriesInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SeriesInteractorFactory(repositoryProvider);
  }
}
