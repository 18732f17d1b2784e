/*
 * Writes the given use case straight into a LargeNewsWidget's newsListWidget field, replacing any
 * earlier one, with no null check.
 */
package jp.co.fendevo.webapi.v4.features.widget;

import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByParamUseCase;

public abstract class LargeNewsWidgetInjector {
    public static void injectInteractor(LargeNewsWidget instance, EpisodeByParamUseCase newsListInteractor) {
        instance.newsListWidget = newsListInteractor;
    }
}
