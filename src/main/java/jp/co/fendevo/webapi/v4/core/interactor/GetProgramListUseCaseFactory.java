package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetSpecialDetailUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetProgramListUseCaseFactory implements Factory<GetSpecialDetailUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetProgramListUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetSpecialDetailUseCase get() {
    return new GetSpecialDetailUseCase(repositoryProvider.get());
  }

  public static GetProgramListUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetProgramListUseCaseFactory(repositoryProvider);
  }
}
