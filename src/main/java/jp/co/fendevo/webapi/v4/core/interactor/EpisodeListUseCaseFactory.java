package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

/**
 * Provides a new AccountByKeyUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class EpisodeListUseCaseFactory implements Factory<AccountByKeyUseCase> {
  private final Provider<AccountRepository> repositoryProvider;

  public EpisodeListUseCaseFactory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountByKeyUseCase get() {
    return new AccountByKeyUseCase(repositoryProvider.get());
  }

  public static EpisodeListUseCaseFactory create(Provider<AccountRepository> repositoryProvider) {
    return new EpisodeListUseCaseFactory(repositoryProvider);
  }
}
