package jp.co.fendevo.webapi.v4.core.repo;

import javax.inject.Provider;

/**
 * Holds no state, so getInstance() returns one shared factory, while get() still builds a new
 * DeviceRepository each call.
 */
public final class WatchlistStoreFactory implements Provider<DeviceRepository> {
    @Override
    public DeviceRepository get() {
        return newInstance();
    }

    public static WatchlistStoreFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static DeviceRepository newInstance() {
        return new DeviceRepository();
    }

    private static final class InstanceHolder {
        private static final WatchlistStoreFactory INSTANCE = new WatchlistStoreFactory();
    }
}
