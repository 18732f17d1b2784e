package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountDefaultUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class TokenUseCaseFactory implements Factory<AccountDefaultUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public TokenUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountDefaultUseCase get() {
    return new AccountDefaultUseCase(repositoryProvider.get());
  }

  public static TokenUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new TokenUseCaseFactory(repositoryProvider);
  }
}
