/*
 * Stores two providers and reads both only inside get(), building a new DownloadController each
 * time, so repeated calls never share an instance. create() is a static entry point that returns a
 * factory over the same two providers.
 */
package app.download;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.core.interactor.GetDownloadUrlUseCase;

/**
 * Provides the DownloadController over the application and the download-URL use case.
 */
public final class NotificationModule_ProvideNotifierFactory implements Factory<DownloadController> {
  private final Provider<AndroidApplication> applicationProvider;
  private final Provider<GetDownloadUrlUseCase> downloadUrlProvider;

  public NotificationModule_ProvideNotifierFactory(
          Provider<AndroidApplication> applicationProvider, Provider<GetDownloadUrlUseCase> downloadUrlProvider) {
    this.applicationProvider = applicationProvider;
    this.downloadUrlProvider = downloadUrlProvider;
  }

  @Override
  public DownloadController get() {
    // The application provider is read first, then the download-URL provider, and both values go
    // straight to the constructor.
    return new DownloadController(applicationProvider.get(), downloadUrlProvider.get());
  }

  public static NotificationModule_ProvideNotifierFactory create(
          Provider<AndroidApplication> applicationProvider, Provider<GetDownloadUrlUseCase> downloadUrlProvider) {
    return new NotificationModule_ProvideNotifierFactory(applicationProvider, downloadUrlProvider);
  }
}
