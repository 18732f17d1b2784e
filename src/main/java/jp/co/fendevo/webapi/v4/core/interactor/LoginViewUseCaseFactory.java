package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountByIdUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class LoginViewUseCaseFactory implements Factory<AccountByIdUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public LoginViewUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountByIdUseCase get() {
    return new AccountByIdUseCase(repositoryProvider.get());
  }

  public static LoginViewUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new LoginViewUseCaseFactory(repositoryProvider);
  }
}
