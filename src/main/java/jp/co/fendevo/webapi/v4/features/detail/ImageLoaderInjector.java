package jp.co.fendevo.webapi.v4.features.detail;

import com.bumptech.glide.i_2;

public abstract class ImageLoaderInjector {
    /**
     * Assigns the field directly, replacing any value already set.
     */
    public static void injectImageLoader(PlayerNotificationAdapter instance, i_2 glide) {
        instance.glide = glide;
    }
}
