package app.session;

import dagger.internal.Factory;

/**
 * Provides the navigator, as the DI component's generated factories do.
 */
public final class SessionProvider implements Factory<AppSession> {

    private static final SessionProvider INSTANCE = new SessionProvider();

    @Override
    public AppSession get() {
        return new AppSession();
    }

    public static SessionProvider create() {
        return INSTANCE;
    }
}
