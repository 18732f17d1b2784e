package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetPremiumPageUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class MyListSetUseCaseFactory implements Factory<GetPremiumPageUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public MyListSetUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetPremiumPageUseCase get() {
    return new GetPremiumPageUseCase(repositoryProvider.get());
  }

  public static MyListSetUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new MyListSetUseCaseFactory(repositoryProvider);
  }
}
