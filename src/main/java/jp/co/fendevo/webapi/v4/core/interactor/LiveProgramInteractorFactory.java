package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new SetChatUserNameUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class LiveProgramInteractorFactory implements Factory<SetChatUserNameUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public LiveProgramInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SetChatUserNameUseCase get() {
    return new SetChatUserNameUseCase(repositoryProvider.get());
  }

  public static LiveProgramInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new LiveProgramInteractorFactory(repositoryProvider);
  }
}
