/*
 * Supplies AccountRepository.AuthRepositoryImpl objects built from an AppStatus and a
 * CarrierRepository. The constructor and create() only store the two providers; get() takes one
 * value from each and hands them to newInstance, which calls the constructor, so each get() builds
 * a new object.
 */
package jp.co.fendevo.webapi.v4.core.repo;

import javax.inject.Provider;

import app.ui.AppStatus;

public final class SessionRepositoryFactory implements Provider<AccountRepository.AuthRepositoryImpl> {
    private final Provider<AppStatus> storeProvider;

    private final Provider<CarrierRepository> clientProvider;

    public SessionRepositoryFactory(Provider<AppStatus> storeProvider, Provider<CarrierRepository> clientProvider) {
        this.storeProvider = storeProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public AccountRepository.AuthRepositoryImpl get() {
        // store is fetched before client; if it throws, client is never asked.
        return newInstance(storeProvider.get(), clientProvider.get());
    }

    public static SessionRepositoryFactory create(Provider<AppStatus> storeProvider, Provider<CarrierRepository> clientProvider) {
        return new SessionRepositoryFactory(storeProvider, clientProvider);
    }

    public static AccountRepository.AuthRepositoryImpl newInstance(AppStatus store, CarrierRepository client) {
        return new AccountRepository.AuthRepositoryImpl(store, client);
    }
}
