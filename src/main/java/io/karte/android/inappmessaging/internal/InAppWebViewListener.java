/*
 * Callback contract for an in-app message web view, covering page messages, loading, URL handling,
 * sending events, dismissal and file choosing.
 */
package io.karte.android.inappmessaging.internal;

import android.net.Uri;
import android.webkit.ValueCallback;

import org.json.JSONArray;

public interface InAppWebViewListener {
    void onMessage(String jsonEvent);
    void onPageLoaded();
    void reload();
    boolean shouldOverrideUrl(Uri url);
    void openUrl(Uri url, boolean fromClick);
    void sendEvents(JSONArray jsonEvents);
    void dismiss();

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback);
}
