/*
 * Sets a PlayerNotificationAdapter's glide field directly to the given RequestManager, replacing
 * any earlier value.
 */
package jp.co.fendevo.webapi.v4.features.detail;

import com.bumptech.glide.RequestManager;

public abstract class ImageLoaderInjector {
    public static void injectImageLoader(PlayerNotificationAdapter instance, RequestManager glide) {
        instance.glide = glide;
    }
}
