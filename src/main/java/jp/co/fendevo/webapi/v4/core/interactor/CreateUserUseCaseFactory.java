package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountLoginUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class CreateUserUseCaseFactory implements Factory<AccountLoginUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public CreateUserUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountLoginUseCase get() {
    return new AccountLoginUseCase(repositoryProvider.get());
  }

  public static CreateUserUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new CreateUserUseCaseFactory(repositoryProvider);
  }
}
