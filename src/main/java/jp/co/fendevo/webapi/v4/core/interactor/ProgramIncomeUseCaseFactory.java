package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetProgramListCarouselEpisodeUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ProgramIncomeUseCaseFactory implements Factory<GetProgramListCarouselEpisodeUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public ProgramIncomeUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetProgramListCarouselEpisodeUseCase get() {
    return new GetProgramListCarouselEpisodeUseCase(repositoryProvider.get());
  }

  public static ProgramIncomeUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new ProgramIncomeUseCaseFactory(repositoryProvider);
  }
}
