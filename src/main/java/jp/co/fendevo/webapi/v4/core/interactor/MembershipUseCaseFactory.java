package jp.co.fendevo.webapi.v4.core.interactor;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * Provides a new GetRankingEpisodeUseCase over the repository from the given provider, as the DI component's generated
 * factories do.
 */
public final class MembershipUseCaseFactory implements Factory<GetRankingEpisodeUseCase> {
  private final Provider<ContentRepository> repositoryProvider;

  public MembershipUseCaseFactory(Provider<ContentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetRankingEpisodeUseCase get() {
    return new GetRankingEpisodeUseCase(repositoryProvider.get());
  }

  public static MembershipUseCaseFactory create(Provider<ContentRepository> repositoryProvider) {
    return new MembershipUseCaseFactory(repositoryProvider);
  }
}
