package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountByKeyUseCase2 over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SeriesListAltUseCaseFactory implements Factory<AccountByKeyUseCase2> {
  private final Provider<AccountRepository> repositoryProvider;

  public SeriesListAltUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountByKeyUseCase2 get() {
    return new AccountByKeyUseCase2(repositoryProvider.get());
  }

  public static SeriesListAltUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new SeriesListAltUseCaseFactory(repositoryProvider);
  }
}
