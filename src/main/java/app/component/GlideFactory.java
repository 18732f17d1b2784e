package app.component;

import javax.inject.Provider;

import app.di.Preconditions;

import com.bumptech.glide.i_2;

/**
 * Provides i_2 from the module on each get.
 */
public final class GlideFactory implements Provider<i_2> {
  private final AppModule component;

  public GlideFactory(AppModule component) {
    this.component = component;
  }

  public static GlideFactory create(AppModule component) {
    return new GlideFactory(component);
  }

  public static i_2 provideGlide(AppModule component) {
    // The module's result is passed through checkNotNull before it is returned.
    return Preconditions.checkNotNull(component.provideGlide());
  }

  @Override
  public i_2 get() {
    return provideGlide(component);
  }
}
