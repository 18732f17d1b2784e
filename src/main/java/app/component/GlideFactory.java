/*
 * Exposes the module's Glide RequestManager through the Provider interface, so injection sites can
 * obtain the image-loading request manager.
 */
package app.component;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import com.bumptech.glide.RequestManager;

/**
 * Provides the RequestManager from the module on each get.
 */
public final class GlideFactory implements Provider<RequestManager> {
  private final AppModule component;

  public GlideFactory(AppModule component) {
    this.component = component;
  }

  public static GlideFactory create(AppModule component) {
    return new GlideFactory(component);
  }

  public static RequestManager provideGlide(AppModule component) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNull(component.provideGlide());
  }

  @Override
  public RequestManager get() {
    return provideGlide(component);
  }
}
