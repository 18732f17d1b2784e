package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountByTokenUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class StbLoginUseCaseFactory implements Factory<AccountByTokenUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public StbLoginUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountByTokenUseCase get() {
    return new AccountByTokenUseCase(repositoryProvider.get());
  }

  public static StbLoginUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new StbLoginUseCaseFactory(repositoryProvider);
  }
}
