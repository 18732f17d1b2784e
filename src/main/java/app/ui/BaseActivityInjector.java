/*
 * Writes injection results straight into BaseActivity's fields, with one static setter per field,
 * so those fields must be reachable from package app.ui.
 */
package app.ui;

import androidx.lifecycle.ViewModelProvider;
import app.session.AppSession;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase;

/**
 * Sets BaseActivity's injected members, as the DI component's generated members injectors do.
 */
public final class BaseActivityInjector {

    private BaseActivityInjector() {
    }

    /**
     * Each call overwrites the field, so a second injection replaces the earlier session.
     */
    public static void injectAppSession(BaseActivity instance, AppSession navigator) {
        instance.navigator = navigator;
    }

    public static void injectAccountByKey(BaseActivity instance, AccountByKeyUseCase postMyList) {
        instance.postMyList = postMyList;
    }

    public static void injectViewModelFactory(BaseActivity instance, ViewModelProvider.Factory factory) {
        instance.viewModelFactory = factory;
    }
}
