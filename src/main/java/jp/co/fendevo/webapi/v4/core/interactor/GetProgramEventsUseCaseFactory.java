package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetCasterListUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class GetProgramEventsUseCaseFactory implements Factory<GetCasterListUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public GetProgramEventsUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetCasterListUseCase get() {
    return new GetCasterListUseCase(repositoryProvider.get());
  }

  public static GetProgramEventsUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new GetProgramEventsUseCaseFactory(repositoryProvider);
  }
}
