package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeFetchUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SpecialCornerUseCaseFactory implements Factory<EpisodeFetchUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public SpecialCornerUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeFetchUseCase get() {
    return new EpisodeFetchUseCase(repositoryProvider.get());
  }

  public static SpecialCornerUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SpecialCornerUseCaseFactory(repositoryProvider);
  }
}
