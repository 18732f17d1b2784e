/*
 * Builds MyPageViewModel objects from an AndroidApplication and five account use cases, each
 * reached through its own Provider. The constructor and create() only keep the six providers.
 * get() takes one value from each in parameter order and passes them to newInstance, which runs
 * the MyPageViewModel constructor, so every get() returns a new view model.
 */
package jp.co.fendevo.webapi.v4.features.mypage;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountDetailUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountSettingsUseCase;

public final class MyPageViewModelFactory implements Provider<MyPageViewModel> {
    /**
     * Holding providers rather than values defers each dependency to get(); whether view models
     * share one is up to the providers.
     */
    private final Provider<AndroidApplication> applicationProvider;

    private final Provider<AccountRemoveUseCase> accountRemoveUseCaseProvider;

    private final Provider<AccountDetailUseCase> accountDetailUseCaseProvider;

    private final Provider<AccountSettingsUseCase> accountSettingsUseCaseProvider;

    private final Provider<AccountByKeyUseCase> accountByKeyUseCaseProvider;

    private final Provider<AccountByRequestUseCase> accountByRequestUseCaseProvider;

    /**
     * Nothing is null-checked; a null provider fails only once get() calls it.
     */
    public MyPageViewModelFactory(Provider<AndroidApplication> applicationProvider, Provider<AccountRemoveUseCase> accountRemoveUseCaseProvider, Provider<AccountDetailUseCase> accountDetailUseCaseProvider, Provider<AccountSettingsUseCase> accountSettingsUseCaseProvider, Provider<AccountByKeyUseCase> accountByKeyUseCaseProvider, Provider<AccountByRequestUseCase> accountByRequestUseCaseProvider) {
        this.applicationProvider = applicationProvider;
        this.accountRemoveUseCaseProvider = accountRemoveUseCaseProvider;
        this.accountDetailUseCaseProvider = accountDetailUseCaseProvider;
        this.accountSettingsUseCaseProvider = accountSettingsUseCaseProvider;
        this.accountByKeyUseCaseProvider = accountByKeyUseCaseProvider;
        this.accountByRequestUseCaseProvider = accountByRequestUseCaseProvider;
    }

    @Override
    public MyPageViewModel get() {
        // Providers are called left to right, application first and accountByRequest last; if one
        // throws, the rest are skipped and nothing is built.
        return newInstance(applicationProvider.get(), accountRemoveUseCaseProvider.get(), accountDetailUseCaseProvider.get(), accountSettingsUseCaseProvider.get(), accountByKeyUseCaseProvider.get(), accountByRequestUseCaseProvider.get());
    }

    /**
     * Same as calling the constructor, offered as a static entry point.
     */
    public static MyPageViewModelFactory create(Provider<AndroidApplication> applicationProvider, Provider<AccountRemoveUseCase> accountRemoveUseCaseProvider, Provider<AccountDetailUseCase> accountDetailUseCaseProvider, Provider<AccountSettingsUseCase> accountSettingsUseCaseProvider, Provider<AccountByKeyUseCase> accountByKeyUseCaseProvider, Provider<AccountByRequestUseCase> accountByRequestUseCaseProvider) {
        return new MyPageViewModelFactory(applicationProvider, accountRemoveUseCaseProvider, accountDetailUseCaseProvider, accountSettingsUseCaseProvider, accountByKeyUseCaseProvider, accountByRequestUseCaseProvider);
    }

    /**
     * All six parameter types differ, so a reordered call does not compile; a new dependency has
     * to be added to the fields, constructor, create, get and here together.
     */
    public static MyPageViewModel newInstance(AndroidApplication application, AccountRemoveUseCase accountRemoveUseCase, AccountDetailUseCase accountDetailUseCase, AccountSettingsUseCase accountSettingsUseCase, AccountByKeyUseCase accountByKeyUseCase, AccountByRequestUseCase accountByRequestUseCase) {
        return new MyPageViewModel(application, accountRemoveUseCase, accountDetailUseCase, accountSettingsUseCase, accountByKeyUseCase, accountByRequestUseCase);
    }
}
