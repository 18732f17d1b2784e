package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountFetchUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class NewsInteractorFactory implements Factory<AccountFetchUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public NewsInteractorFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountFetchUseCase get() {
    return new AccountFetchUseCase(repositoryProvider.get());
  }

  public static NewsInteractorFactory create(Provider<AccountRepository> repositoryProvider) {
    return new NewsInteractorFactory(repositoryProvider);
  }
}
