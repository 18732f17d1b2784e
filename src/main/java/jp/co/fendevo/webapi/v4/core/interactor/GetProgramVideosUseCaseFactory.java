package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeCountByIdUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetProgramVideosUseCaseFactory implements Factory<EpisodeCountByIdUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetProgramVideosUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeCountByIdUseCase get() {
    return new EpisodeCountByIdUseCase(repositoryProvider.get());
  }

  public static GetProgramVideosUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetProgramVideosUseCaseFactory(repositoryProvider);
  }
}
