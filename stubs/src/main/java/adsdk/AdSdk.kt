/*
 * Stand-in for the ad-style SDK that AndroidApplication starts with initialize(context, listener) (its obfuscated
 * name could not be matched to a served SDK). Ad services are not rebuilt: initialize only tells the listener that
 * the SDK is ready.
 */
package adsdk

import android.content.Context

object AdSdk {
    fun initialize(context: Context, listener: InitListener) {
        listener.onInitialized()
    }

    interface InitListener {
        fun onInitialized() {}
    }
}
