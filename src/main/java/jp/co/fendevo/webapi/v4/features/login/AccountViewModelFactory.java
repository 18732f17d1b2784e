/*
 * Builds AccountViewModel objects from seven account use cases, each reached through its own
 * Provider. The constructor and create() only store the providers, and no use case is fetched
 * until get(). get() takes one value from each provider in parameter order and passes them to
 * newInstance, where the AccountViewModel constructor runs, so each get() yields a new view model.
 */
package jp.co.fendevo.webapi.v4.features.login;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase2;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByParamsUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByStringUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountFetchUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountInfoUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountLoginUseCase;

public final class AccountViewModelFactory implements Provider<AccountViewModel> {
    /**
     * Storing providers instead of use cases defers fetching to each get(); whether two view
     * models share a use case is up to the provider.
     */
    private final Provider<AccountByTokenUseCase> accountByTokenUseCaseProvider;

    private final Provider<AccountByParamsUseCase> accountByParamsUseCaseProvider;

    private final Provider<AccountByStringUseCase> accountByStringUseCaseProvider;

    private final Provider<AccountFetchUseCase> accountFetchUseCaseProvider;

    private final Provider<AccountByKeyUseCase2> accountByKeyUseCase2Provider;

    private final Provider<AccountLoginUseCase> accountLoginUseCaseProvider;

    private final Provider<AccountInfoUseCase> accountInfoUseCaseProvider;

    /**
     * No provider is checked for null here; a null one fails only when get() reaches it.
     */
    public AccountViewModelFactory(Provider<AccountByTokenUseCase> accountByTokenUseCaseProvider, Provider<AccountByParamsUseCase> accountByParamsUseCaseProvider, Provider<AccountByStringUseCase> accountByStringUseCaseProvider, Provider<AccountFetchUseCase> accountFetchUseCaseProvider, Provider<AccountByKeyUseCase2> accountByKeyUseCase2Provider, Provider<AccountLoginUseCase> accountLoginUseCaseProvider, Provider<AccountInfoUseCase> accountInfoUseCaseProvider) {
        this.accountByTokenUseCaseProvider = accountByTokenUseCaseProvider;
        this.accountByParamsUseCaseProvider = accountByParamsUseCaseProvider;
        this.accountByStringUseCaseProvider = accountByStringUseCaseProvider;
        this.accountFetchUseCaseProvider = accountFetchUseCaseProvider;
        this.accountByKeyUseCase2Provider = accountByKeyUseCase2Provider;
        this.accountLoginUseCaseProvider = accountLoginUseCaseProvider;
        this.accountInfoUseCaseProvider = accountInfoUseCaseProvider;
    }

    @Override
    public AccountViewModel get() {
        // Providers run left to right, accountByToken first and accountInfo last; an exception
        // from any of them stops the chain and no view model is returned.
        return newInstance(accountByTokenUseCaseProvider.get(), accountByParamsUseCaseProvider.get(), accountByStringUseCaseProvider.get(), accountFetchUseCaseProvider.get(), accountByKeyUseCase2Provider.get(), accountLoginUseCaseProvider.get(), accountInfoUseCaseProvider.get());
    }

    /**
     * Equivalent to the constructor, offered as a static entry point.
     */
    public static AccountViewModelFactory create(Provider<AccountByTokenUseCase> accountByTokenUseCaseProvider, Provider<AccountByParamsUseCase> accountByParamsUseCaseProvider, Provider<AccountByStringUseCase> accountByStringUseCaseProvider, Provider<AccountFetchUseCase> accountFetchUseCaseProvider, Provider<AccountByKeyUseCase2> accountByKeyUseCase2Provider, Provider<AccountLoginUseCase> accountLoginUseCaseProvider, Provider<AccountInfoUseCase> accountInfoUseCaseProvider) {
        return new AccountViewModelFactory(accountByTokenUseCaseProvider, accountByParamsUseCaseProvider, accountByStringUseCaseProvider, accountFetchUseCaseProvider, accountByKeyUseCase2Provider, accountLoginUseCaseProvider, accountInfoUseCaseProvider);
    }

    /**
     * The seven parameter types are all distinct, so a reordered call fails to compile instead of
     * silently swapping use cases; a new dependency must be added to the fields, constructor,
     * create, get and here together.
     */
    public static AccountViewModel newInstance(AccountByTokenUseCase accountByTokenUseCase, AccountByParamsUseCase accountByParamsUseCase, AccountByStringUseCase accountByStringUseCase, AccountFetchUseCase accountFetchUseCase, AccountByKeyUseCase2 accountByKeyUseCase2, AccountLoginUseCase accountLoginUseCase, AccountInfoUseCase accountInfoUseCase) {
        return new AccountViewModel(accountByTokenUseCase, accountByParamsUseCase, accountByStringUseCase, accountFetchUseCase, accountByKeyUseCase2, accountLoginUseCase, accountInfoUseCase);
    }
}
