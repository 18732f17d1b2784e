package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountByParamsUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class UserAccountUseCaseFactory implements Factory<AccountByParamsUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public UserAccountUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountByParamsUseCase get() {
    return new AccountByParamsUseCase(repositoryProvider.get());
  }

  public static UserAccountUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new UserAccountUseCaseFactory(repositoryProvider);
  }
}
