package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountByRequestUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class WatchHistoriesUseCaseFactory implements Factory<AccountByRequestUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public WatchHistoriesUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountByRequestUseCase get() {
    return new AccountByRequestUseCase(repositoryProvider.get());
  }

  public static WatchHistoriesUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new WatchHistoriesUseCaseFactory(repositoryProvider);
  }
}
