package app.ui

import android.content.Context
import android.net.ConnectivityManager

class AppStatus(context: Context) {

    private val application: Context = context

    val isSupported: Boolean get() = application.isSupportedDevice()


    /**
     * Reports tablet status and is re-read on every access with no caching.
     */
    val isEnabled: Boolean get() = application.isTablet()
}

/**
 * True while the device has a connected network; the repositories send no request without one.
 */
@Suppress("DEPRECATION")
private fun Context.isSupportedDevice(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

/** A tablet is a screen at least 600dp wide on its shortest side. */
private fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600
