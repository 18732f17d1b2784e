package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetPremiumListUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class MyListGetUseCaseFactory implements Factory<GetPremiumListUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public MyListGetUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetPremiumListUseCase get() {
    return new GetPremiumListUseCase(repositoryProvider.get());
  }

  public static MyListGetUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new MyListGetUseCaseFactory(repositoryProvider);
  }
}
