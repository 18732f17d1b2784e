package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountByStringUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ProgramDetailUseCaseFactory implements Factory<AccountByStringUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public ProgramDetailUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountByStringUseCase get() {
    return new AccountByStringUseCase(repositoryProvider.get());
  }

  public static ProgramDetailUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new ProgramDetailUseCaseFactory(repositoryProvider);
  }
}
