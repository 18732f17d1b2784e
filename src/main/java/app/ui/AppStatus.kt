package app.ui

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.isSupportedDevice
import jp.co.fendevo.webapi.v4.core.extension.isTablet

class AppStatus(context: AndroidApplication) {

    private val application: AndroidApplication = context

    val isSupported: Boolean get() = application.isSupportedDevice()


    /**
     * Reports tablet status and is re-read on every access with no caching.
     */
    val isEnabled: Boolean get() = application.isTablet()
}
