package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeSearchUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetProgramNewsUseCaseFactory implements Factory<EpisodeSearchUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetProgramNewsUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeSearchUseCase get() {
    return new EpisodeSearchUseCase(repositoryProvider.get());
  }

  public static GetProgramNewsUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetProgramNewsUseCaseFactory(repositoryProvider);
  }
}
