/*
 * Builds a new AppStatus around the application each time get() runs.
 */
package app.ui;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.AndroidApplication;

/**
 * Provides the AppStatus (the repositories' network handler) over the application.
 */
public final class ContextModule_ProvideContextFactory implements Factory<AppStatus> {
  private final Provider<AndroidApplication> applicationProvider;

  public ContextModule_ProvideContextFactory(Provider<AndroidApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppStatus get() {
    // The application is fetched from its provider here, at get() time, not when the factory is
    // constructed.
    return new AppStatus(applicationProvider.get());
  }

  /**
   * Equivalent to the constructor.
   */
  public static ContextModule_ProvideContextFactory create(Provider<AndroidApplication> applicationProvider) {
    return new ContextModule_ProvideContextFactory(applicationProvider);
  }
}
