package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeDefaultUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SpecialListUseCaseFactory implements Factory<EpisodeDefaultUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public SpecialListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeDefaultUseCase get() {
    return new EpisodeDefaultUseCase(repositoryProvider.get());
  }

  public static SpecialListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SpecialListUseCaseFactory(repositoryProvider);
  }
}
