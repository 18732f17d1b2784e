package app.ui;

import androidx.lifecycle.ViewModelProvider;
import app.session.AppSession;

/**
 * Sets BaseFragment's injected members, as the DI component's generated members injectors do.
 */
public final class BaseFragmentInjector {

    private BaseFragmentInjector() {
    }

    public static void injectAppSession(BaseFragment instance, AppSession navigator) {
        instance.navigator = navigator;
    }

    public static void injectViewModelFactory(BaseFragment instance, ViewModelProvider.Factory factory) {
        instance.viewModelFactory = factory;
    }
}
