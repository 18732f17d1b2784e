package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountInfoUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class FollowerListUseCaseFactory implements Factory<AccountInfoUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public FollowerListUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountInfoUseCase get() {
    return new AccountInfoUseCase(repositoryProvider.get());
  }

  public static FollowerListUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new FollowerListUseCaseFactory(repositoryProvider);
  }
}
