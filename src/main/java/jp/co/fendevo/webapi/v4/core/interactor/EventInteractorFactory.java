package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetEpisodeLineUpUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class EventInteractorFactory implements Factory<GetEpisodeLineUpUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public EventInteractorFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetEpisodeLineUpUseCase get() {
    return new GetEpisodeLineUpUseCase(repositoryProvider.get());
  }

  public static EventInteractorFactory create(Provider<ContentRepository> repositoryProvider) {
    return new EventInteractorFactory(repositoryProvider);
  }
}
