package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetChatInfoUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class ProgramEpisodesUseCaseFactory implements Factory<GetChatInfoUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public ProgramEpisodesUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetChatInfoUseCase get() {
    return new GetChatInfoUseCase(repositoryProvider.get());
  }

  public static ProgramEpisodesUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new ProgramEpisodesUseCaseFactory(repositoryProvider);
  }
}
