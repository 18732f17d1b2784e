package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetProgramListEpisodeUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SearchUseCaseFactory implements Factory<GetProgramListEpisodeUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public SearchUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetProgramListEpisodeUseCase get() {
    return new GetProgramListEpisodeUseCase(repositoryProvider.get());
  }

  public static SearchUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new SearchUseCaseFactory(repositoryProvider);
  }
}
