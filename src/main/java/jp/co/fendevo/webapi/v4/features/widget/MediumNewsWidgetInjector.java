/*
 * Writes the given use case straight into a MediumNewsWidget's newsListWidget field, replacing any
 * earlier one, with no null check.
 */
package jp.co.fendevo.webapi.v4.features.widget;

import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByParamUseCase;

public abstract class MediumNewsWidgetInjector {
    public static void injectInteractor(MediumNewsWidget instance, EpisodeByParamUseCase newsListWidget) {
        instance.newsListWidget = newsListWidget;
    }
}
