package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetProgramListEpisodeEventUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ProgramListUseCaseFactory implements Factory<GetProgramListEpisodeEventUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public ProgramListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetProgramListEpisodeEventUseCase get() {
    return new GetProgramListEpisodeEventUseCase(repositoryProvider.get());
  }

  public static ProgramListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new ProgramListUseCaseFactory(repositoryProvider);
  }
}
