/*
 * Supplies SerialViewModel instances to the DI graph. The four use-case providers are stored when
 * the factory is built, and nothing is resolved until get() runs. Each get() then asks every
 * provider for an instance and passes the four to the constructor. Whether those instances are
 * shared or new depends on how each Provider is scoped.
 */
package app.serial;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeAddUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIdUseCase2;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeRegisterUseCase;
import jp.co.fendevo.webapi.v4.features.serial.SerialViewModel;

/**
 * Provides a new SerialViewModel over its four use cases.
 */
public final class SerialViewModelFactory implements Factory<SerialViewModel> {
  /**
   * Providers are kept rather than instances, so no use case is obtained before a view model is
   * requested.
   */
  private final Provider<EpisodeAddUseCase> casterDetailProvider;
  private final Provider<EpisodeByIdUseCase2> serialListProvider;
  private final Provider<EpisodeRegisterUseCase> serialDetailProvider;
  private final Provider<AccountByRequestUseCase> postFollowProvider;

  public SerialViewModelFactory(
          Provider<EpisodeAddUseCase> casterDetailProvider,
          Provider<EpisodeByIdUseCase2> serialListProvider,
          Provider<EpisodeRegisterUseCase> serialDetailProvider,
          Provider<AccountByRequestUseCase> postFollowProvider) {
    this.casterDetailProvider = casterDetailProvider;
    this.serialListProvider = serialListProvider;
    this.serialDetailProvider = serialDetailProvider;
    this.postFollowProvider = postFollowProvider;
  }

  @Override
  public SerialViewModel get() {
    // The arguments follow the field order: EpisodeAddUseCase, EpisodeByIdUseCase2,
    // EpisodeRegisterUseCase, then AccountByRequestUseCase.
    return new SerialViewModel(
            casterDetailProvider.get(), serialListProvider.get(), serialDetailProvider.get(), postFollowProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike SessionProvider, which hands out one shared
   * instance.
   */
  public static SerialViewModelFactory create(
          Provider<EpisodeAddUseCase> casterDetailProvider,
          Provider<EpisodeByIdUseCase2> serialListProvider,
          Provider<EpisodeRegisterUseCase> serialDetailProvider,
          Provider<AccountByRequestUseCase> postFollowProvider) {
    return new SerialViewModelFactory(casterDetailProvider, serialListProvider, serialDetailProvider, postFollowProvider);
  }
}
