package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetProgramMaster over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class StbLoginInteractorFactory implements Factory<GetProgramMaster> {
  private final Provider<ContentRepository> repositoryProvider;

  public StbLoginInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetProgramMaster get() {
    return new GetProgramMaster(repositoryProvider.get());
  }

  public static StbLoginInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new StbLoginInteractorFactory(repositoryProvider);
  }
}
