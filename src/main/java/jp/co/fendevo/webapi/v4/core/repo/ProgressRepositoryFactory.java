/*
 * Supplies ContentRepository.ContentRepositoryImpl objects built from an AppStatus and a
 * DeviceRepository. The constructor and create() only store the two providers; get() takes one
 * value from each and passes them to newInstance, which calls the constructor, so every get()
 * yields a new object.
 */
package jp.co.fendevo.webapi.v4.core.repo;

import javax.inject.Provider;

import app.ui.AppStatus;

public final class ProgressRepositoryFactory implements Provider<ContentRepository.ContentRepositoryImpl> {
    private final Provider<AppStatus> storeProvider;

    private final Provider<DeviceRepository> watchlistProvider;

    public ProgressRepositoryFactory(Provider<AppStatus> storeProvider, Provider<DeviceRepository> watchlistProvider) {
        this.storeProvider = storeProvider;
        this.watchlistProvider = watchlistProvider;
    }

    @Override
    public ContentRepository.ContentRepositoryImpl get() {
        // store is fetched before watchlist; if it throws, watchlist is never asked.
        return newInstance(storeProvider.get(), watchlistProvider.get());
    }

    public static ProgressRepositoryFactory create(Provider<AppStatus> storeProvider, Provider<DeviceRepository> watchlistProvider) {
        return new ProgressRepositoryFactory(storeProvider, watchlistProvider);
    }

    public static ContentRepository.ContentRepositoryImpl newInstance(AppStatus store, DeviceRepository watchlist) {
        return new ContentRepository.ContentRepositoryImpl(store, watchlist);
    }
}
