package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeRegisterUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ProgramEventInteractorFactory implements Factory<EpisodeRegisterUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public ProgramEventInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeRegisterUseCase get() {
    return new EpisodeRegisterUseCase(repositoryProvider.get());
  }

  public static ProgramEventInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new ProgramEventInteractorFactory(repositoryProvider);
  }
}
