package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetChatActionUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ProgramCornerInteractorFactory implements Factory<GetChatActionUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public ProgramCornerInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetChatActionUseCase get() {
    return new GetChatActionUseCase(repositoryProvider.get());
  }

  public static ProgramCornerInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new ProgramCornerInteractorFactory(repositoryProvider);
  }
}
