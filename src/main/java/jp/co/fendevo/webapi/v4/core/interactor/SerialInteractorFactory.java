package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountSettingsUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class SerialInteractorFactory implements Factory<AccountSettingsUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public SerialInteractorFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountSettingsUseCase get() {
    return new AccountSettingsUseCase(repositoryProvider.get());
  }

  public static SerialInteractorFactory create(Provider<AccountRepository> repositoryProvider) {
    return new SerialInteractorFactory(repositoryProvider);
  }
}
