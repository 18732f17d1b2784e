package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class AppStatus(context: Context) {

    private val application: Context = context

    val isSupported: Boolean get() = application.isSupportedDevice()


    /**
     * Reports tablet status and is re-read on every access with no caching.
     */
    val isEnabled: Boolean get() = application.isTablet()
}

/**
 * True while the device has a network that reaches the internet; the repositories send no request
 * without one.
 */
private fun Context.isSupportedDevice(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}

/** A tablet is a screen at least 600dp wide on its shortest side. */
private fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600
