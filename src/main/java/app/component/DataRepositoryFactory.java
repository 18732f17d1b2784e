/*
 * Produces a ContentRepository by asking its provider for a ContentRepositoryImpl and passing that
 * to the module's provideContentRepository.
 */
package app.component;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

public final class DataRepositoryFactory implements Provider<ContentRepository> {
  private final AppModule component;
  private final Provider<ContentRepository.ContentRepositoryImpl> provider;

  public DataRepositoryFactory(
          AppModule component, Provider<ContentRepository.ContentRepositoryImpl> provider) {
    this.component = component;
    this.provider = provider;
  }

  public static DataRepositoryFactory create(
          AppModule component, Provider<ContentRepository.ContentRepositoryImpl> provider) {
    return new DataRepositoryFactory(component, provider);
  }

  public static ContentRepository provideRepository(
          AppModule component, ContentRepository.ContentRepositoryImpl dataRepositoryImpl) {
    // Dagger's checkNotNull throws NullPointerException on a null module result rather than
    // letting null be injected.
    return Preconditions.checkNotNull(component.provideContentRepository(dataRepositoryImpl));
  }

  @Override
  public ContentRepository get() {
    // Nothing is cached here: each get takes a new value from the provider, and the module call
    // determines whether the returned repository is shared.
    return provideRepository(component, provider.get());
  }
}
