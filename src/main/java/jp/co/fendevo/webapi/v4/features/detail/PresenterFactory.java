/*
 * Static create() builds a new PlayerNotificationAdapter from an AndroidApplication on each call;
 * this abstract class adds no get().
 */
package jp.co.fendevo.webapi.v4.features.detail;

import javax.inject.Provider;

import jp.co.fendevo.webapi.v4.AndroidApplication;

public abstract class PresenterFactory implements Provider<PlayerNotificationAdapter> {
    public static PlayerNotificationAdapter create(AndroidApplication app) {
        return new PlayerNotificationAdapter(app);
    }
}
