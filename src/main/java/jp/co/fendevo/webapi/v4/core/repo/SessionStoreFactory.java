package jp.co.fendevo.webapi.v4.core.repo;

import javax.inject.Provider;

/**
 * Holds no state, so getInstance() returns one shared factory, while get() still builds a new
 * CarrierRepository each call.
 */
public final class SessionStoreFactory implements Provider<CarrierRepository> {
    @Override
    public CarrierRepository get() {
        return newInstance();
    }

    public static SessionStoreFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static CarrierRepository newInstance() {
        return new CarrierRepository();
    }

    private static final class InstanceHolder {
        private static final SessionStoreFactory INSTANCE = new SessionStoreFactory();
    }
}
