package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetChatCommentUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ProgramNewsInteractorFactory implements Factory<GetChatCommentUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public ProgramNewsInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetChatCommentUseCase get() {
    return new GetChatCommentUseCase(repositoryProvider.get());
  }

  public static ProgramNewsInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new ProgramNewsInteractorFactory(repositoryProvider);
  }
}
