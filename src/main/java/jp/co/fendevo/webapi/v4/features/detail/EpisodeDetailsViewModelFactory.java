/*
 * Builds EpisodeDetailsViewModel objects from an AndroidApplication and six use cases, each
 * reached through its own Provider. A factory made by create() or the constructor only stores the
 * seven providers, and no dependency is fetched until get() runs. get() then asks each provider
 * for one value, in the same order as the constructor parameters, and hands them to newInstance,
 * which calls the EpisodeDetailsViewModel constructor, so every get() yields a new view model.
 */
package jp.co.fendevo.webapi.v4.features.detail;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.CheckDownloadableUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeFetchUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeDetailUseCase;
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeLineUpUseCase;

public final class EpisodeDetailsViewModelFactory implements Provider<EpisodeDetailsViewModel> {
    /**
     * Providers are held rather than their values so each get() fetches its dependencies then;
     * whether those are shared or new is up to each provider.
     */
    private final Provider<AndroidApplication> applicationProvider;

    private final Provider<CheckDownloadableUseCase> checkDownloadableUseCaseProvider;

    private final Provider<GetEpisodeLineUpUseCase> getEpisodeLineUpUseCaseProvider;

    private final Provider<GetEpisodeDetailUseCase> getEpisodeDetailUseCaseProvider;

    private final Provider<EpisodeFetchUseCase> episodeFetchUseCaseProvider;

    private final Provider<AccountByKeyUseCase> accountByKeyUseCaseProvider;

    private final Provider<AccountByRequestUseCase> accountByRequestUseCaseProvider;

    /**
     * No argument is checked here; a null provider fails only later, when get() calls it.
     */
    public EpisodeDetailsViewModelFactory(Provider<AndroidApplication> applicationProvider, Provider<CheckDownloadableUseCase> checkDownloadableUseCaseProvider, Provider<GetEpisodeLineUpUseCase> getEpisodeLineUpUseCaseProvider, Provider<GetEpisodeDetailUseCase> getEpisodeDetailUseCaseProvider, Provider<EpisodeFetchUseCase> episodeFetchUseCaseProvider, Provider<AccountByKeyUseCase> accountByKeyUseCaseProvider, Provider<AccountByRequestUseCase> accountByRequestUseCaseProvider) {
        this.applicationProvider = applicationProvider;
        this.checkDownloadableUseCaseProvider = checkDownloadableUseCaseProvider;
        this.getEpisodeLineUpUseCaseProvider = getEpisodeLineUpUseCaseProvider;
        this.getEpisodeDetailUseCaseProvider = getEpisodeDetailUseCaseProvider;
        this.episodeFetchUseCaseProvider = episodeFetchUseCaseProvider;
        this.accountByKeyUseCaseProvider = accountByKeyUseCaseProvider;
        this.accountByRequestUseCaseProvider = accountByRequestUseCaseProvider;
    }

    @Override
    public EpisodeDetailsViewModel get() {
        // Providers are called left to right, application first and accountByRequest last; if one
        // throws, the later ones are not called and no view model is built.
        return newInstance(applicationProvider.get(), checkDownloadableUseCaseProvider.get(), getEpisodeLineUpUseCaseProvider.get(), getEpisodeDetailUseCaseProvider.get(), episodeFetchUseCaseProvider.get(), accountByKeyUseCaseProvider.get(), accountByRequestUseCaseProvider.get());
    }

    /**
     * Same as calling the constructor, offered as a static entry point.
     */
    public static EpisodeDetailsViewModelFactory create(Provider<AndroidApplication> applicationProvider, Provider<CheckDownloadableUseCase> checkDownloadableUseCaseProvider, Provider<GetEpisodeLineUpUseCase> getEpisodeLineUpUseCaseProvider, Provider<GetEpisodeDetailUseCase> getEpisodeDetailUseCaseProvider, Provider<EpisodeFetchUseCase> episodeFetchUseCaseProvider, Provider<AccountByKeyUseCase> accountByKeyUseCaseProvider, Provider<AccountByRequestUseCase> accountByRequestUseCaseProvider) {
        return new EpisodeDetailsViewModelFactory(applicationProvider, checkDownloadableUseCaseProvider, getEpisodeLineUpUseCaseProvider, getEpisodeDetailUseCaseProvider, episodeFetchUseCaseProvider, accountByKeyUseCaseProvider, accountByRequestUseCaseProvider);
    }

    /**
     * All seven parameter types differ, so passing arguments in the wrong order fails to compile
     * instead of swapping two use cases; adding a dependency means updating the fields,
     * constructor, create, get and this method together.
     */
    public static EpisodeDetailsViewModel newInstance(AndroidApplication application, CheckDownloadableUseCase checkDownloadableUseCase, GetEpisodeLineUpUseCase getEpisodeLineUpUseCase, GetEpisodeDetailUseCase getEpisodeDetailUseCase, EpisodeFetchUseCase episodeFetchUseCase, AccountByKeyUseCase accountByKeyUseCase, AccountByRequestUseCase accountByRequestUseCase) {
        return new EpisodeDetailsViewModel(application, checkDownloadableUseCase, getEpisodeLineUpUseCase, getEpisodeDetailUseCase, episodeFetchUseCase, accountByKeyUseCase, accountByRequestUseCase);
    }
}
