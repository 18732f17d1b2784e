package jp.co.fendevo.webapi.v4.features.widget;

import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase;

public abstract class LargeFollowWidgetInjector {
    /**
     * Stores the use case in getFollowList directly, replacing any earlier one.
     */
    public static void injectInteractor(LargeFollowWidget instance, AccountRemoveUseCase followList) {
        instance.getFollowList = followList;
    }
}
