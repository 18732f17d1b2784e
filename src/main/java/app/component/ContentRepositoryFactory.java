/*
 * Builds an AccountRepository by taking an AuthRepositoryImpl from its provider and passing it to
 * the module, which decides what repository to return.
 */
package app.component;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;

public final class ContentRepositoryFactory implements Provider<AccountRepository> {
  private final AppModule component;
  private final Provider<AccountRepository.AuthRepositoryImpl> provider;

  public ContentRepositoryFactory(
          AppModule component, Provider<AccountRepository.AuthRepositoryImpl> provider) {
    this.component = component;
    this.provider = provider;
  }

  public static ContentRepositoryFactory create(
          AppModule component, Provider<AccountRepository.AuthRepositoryImpl> provider) {
    return new ContentRepositoryFactory(component, provider);
  }

  public static AccountRepository provideRepository(
          AppModule component, AccountRepository.AuthRepositoryImpl authRepositoryImpl) {
    // Throws NullPointerException when the module returns null, so injected fields never receive a
    // null repository from here.
    return Preconditions.checkNotNull(component.provideAccountRepository(authRepositoryImpl));
  }
  @Override
  public AccountRepository get() {
    // Calls provider.get() on every get and keeps nothing between calls, so any reuse of instances
    // comes from that provider or the module.
    return provideRepository(component, provider.get());
  }
}
