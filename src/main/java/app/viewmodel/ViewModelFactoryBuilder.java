/*
 * Wraps the DI-assembled map from view model class to provider in a ViewModelFactory. The map is
 * read from its provider on every get(), so each call returns a new factory.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

import dagger.internal.Factory;

import jp.co.fendevo.webapi.v4.core.di.viewmodel.ViewModelFactory;

/**
 * Provides the shared ViewModelFactory over the map of view model providers.
 */
public final class ViewModelFactoryBuilder implements Factory<ViewModelProvider.Factory> {
  private final Provider<Map<Class<?>, Provider<?>>> creatorsProvider;

  public ViewModelFactoryBuilder(Provider<Map<Class<?>, Provider<?>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    // The map's values are providers of any type, and they are passed on as they are, with no
    // check that each produces its keyed class.
    return new ViewModelFactory(creatorsProvider.get());
  }

  public static ViewModelFactoryBuilder create(Provider<Map<Class<?>, Provider<?>>> creatorsProvider) {
    return new ViewModelFactoryBuilder(creatorsProvider);
  }
}
