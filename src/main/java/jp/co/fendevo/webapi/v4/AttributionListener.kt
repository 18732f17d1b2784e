/*
 * Receives AppsFlyer attribution callbacks, registered in AndroidApplication.initAppsFlyer, and
 * only logs them. Conversion data is logged as one info line per key and value, app-open
 * attribution at debug level, and both failure messages at error level.
 */
package jp.co.fendevo.webapi.v4

import com.appsflyer.AppsFlyerConversionListener
import jp.co.fendevo.webapi.v4.core.extension.logDebugMessage
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage

class AttributionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
                // A null map logs nothing; otherwise each entry gets its own line.
                conversionData?.run {
                        forEach { (attrName, attrValue) ->
                                this@AttributionListener.logInfoMessage("conversion_attribute:  $attrName = $attrValue")
                        }
                }
        }

        override fun onConversionDataFail(errorMessage: String?) {
                logErrorMessage("error onAttributionFailure :  $errorMessage")
        }

        override fun onAppOpenAttribution(conversionData: Map<String, String>?) {
                conversionData?.run {
                        forEach { (attrName, attrValue) ->
                                this@AttributionListener.logDebugMessage("onAppOpen_attribute: $attrName = $attrValue")
                        }
                }
        }

        override fun onAttributionFailure(errorMessage: String?) {
                logErrorMessage("error onAttributionFailure :  $errorMessage")
        }
}
