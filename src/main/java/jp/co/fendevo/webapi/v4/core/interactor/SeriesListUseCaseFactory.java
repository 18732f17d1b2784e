package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetTopCarouselUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SeriesListUseCaseFactory implements Factory<GetTopCarouselUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public SeriesListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetTopCarouselUseCase get() {
    return new GetTopCarouselUseCase(repositoryProvider.get());
  }

  public static SeriesListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SeriesListUseCaseFactory(repositoryProvider);
  }
}
