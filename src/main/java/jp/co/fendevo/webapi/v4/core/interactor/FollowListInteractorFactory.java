package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountDetailUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class FollowListInteractorFactory implements Factory<AccountDetailUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public FollowListInteractorFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountDetailUseCase get() {
    return new AccountDetailUseCase(repositoryProvider.get());
  }

  public static FollowListInteractorFactory create(Provider<AccountRepository> repositoryProvider) {
    return new FollowListInteractorFactory(repositoryProvider);
  }
}
