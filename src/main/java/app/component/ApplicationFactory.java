/*
 * Supplies the module's AndroidApplication through the Provider interface, so anything that
 * injects an AndroidApplication receives whatever the module returns.
 */
package app.component;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import jp.co.fendevo.webapi.v4.AndroidApplication;

public final class ApplicationFactory implements Provider<AndroidApplication> {
  private final AppModule component;

  public ApplicationFactory(AppModule component) {
    this.component = component;
  }

  public static ApplicationFactory create(AppModule component) {
    return new ApplicationFactory(component);
  }

  public static AndroidApplication provideApplication(
          AppModule component) {
    // Throws NullPointerException if the module returns null, so no null application reaches an
    // injection site.
    return Preconditions.checkNotNull(component.provideApplication());
  }
  @Override
  public AndroidApplication get() {
    return provideApplication(component);
  }
}
