package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeCountUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetProgramUseCaseFactory implements Factory<EpisodeCountUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetProgramUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeCountUseCase get() {
    return new EpisodeCountUseCase(repositoryProvider.get());
  }

  public static GetProgramUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetProgramUseCaseFactory(repositoryProvider);
  }
}
