/*
 * Stand-in for Glide (Glide isn't served here): with(...) gives the RequestManager that loads images over HTTP with
 * OkHttp into views, targets and bitmaps, keeping decoded bitmaps in a small memory cache.
 */
package com.bumptech.glide;

import android.content.Context;
import android.view.View;

public final class Glide {
    private Glide() {}

    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }
}
