/*
 * Builds PurchaseFlow view models for the DI graph. The constructor or create() captures three
 * providers. get() resolves each one once and hands the results to newInstance. newInstance can
 * also be called directly with instances that are already built.
 */
package billing;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByIdUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountDefaultUseCase;

/**
 * Provider for PurchaseFlow, registered in the view model map under PurchaseFlow.class. Each get()
 * builds a new view model from the application and one instance of each use case.
 */
public final class SearchFactory implements Provider<PurchaseFlow> {
    private final Provider<AndroidApplication> applicationProvider;

    private final Provider<AccountByIdUseCase> accountByIdUseCaseProvider;

    private final Provider<AccountDefaultUseCase> accountDefaultUseCaseProvider;

    public SearchFactory(Provider<AndroidApplication> applicationProvider, Provider<AccountByIdUseCase> accountByIdUseCaseProvider, Provider<AccountDefaultUseCase> accountDefaultUseCaseProvider) {
        this.applicationProvider = applicationProvider;
        this.accountByIdUseCaseProvider = accountByIdUseCaseProvider;
        this.accountDefaultUseCaseProvider = accountDefaultUseCaseProvider;
    }

    @Override
    public PurchaseFlow get() {
        // Providers are resolved in parameter order: the application, then AccountByIdUseCase,
        // then AccountDefaultUseCase.
        return newInstance(applicationProvider.get(), accountByIdUseCaseProvider.get(), accountDefaultUseCaseProvider.get());
    }

    public static SearchFactory create(Provider<AndroidApplication> applicationProvider, Provider<AccountByIdUseCase> accountByIdUseCaseProvider, Provider<AccountDefaultUseCase> accountDefaultUseCaseProvider) {
        return new SearchFactory(applicationProvider, accountByIdUseCaseProvider, accountDefaultUseCaseProvider);
    }

    /**
     * getToken and checkPurchase become the second and third constructor arguments unchanged. This
     * method keeps no state, so a PurchaseFlow can be built here without any Provider.
     */
    public static PurchaseFlow newInstance(AndroidApplication app, AccountByIdUseCase getToken, AccountDefaultUseCase checkPurchase) {
        return new PurchaseFlow(app, getToken, checkPurchase);
    }
}
