package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountRemoveUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class MyPageWatchInteractorFactory implements Factory<AccountRemoveUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public MyPageWatchInteractorFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountRemoveUseCase get() {
    return new AccountRemoveUseCase(repositoryProvider.get());
  }

  public static MyPageWatchInteractorFactory create(Provider<AccountRepository> repositoryProvider) {
    return new MyPageWatchInteractorFactory(repositoryProvider);
  }
}
