package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new EpisodeByKeyUseCase2 over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetProgramDetailUseCaseFactory implements Factory<EpisodeByKeyUseCase2> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetProgramDetailUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EpisodeByKeyUseCase2 get() {
    return new EpisodeByKeyUseCase2(repositoryProvider.get());
  }

  public static GetProgramDetailUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetProgramDetailUseCaseFactory(repositoryProvider);
  }
}
