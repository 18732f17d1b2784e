/*
 * Stand-in for KARTE's app container (the KARTE SDK isn't served here): the set-up state shared by the tracker:
 * the app key, the visitor id kept in the app's preferences, the tracking config and the registered modules.
 */
package io.karte.android.core

import android.content.Context
import io.karte.android.modules.ModuleInfo
import io.karte.android.tracking.TrackingConfig
import java.util.UUID

class AppContainer private constructor() {
    var appKey: String = ""
        private set
    var visitorId: String = ""
        private set
    var config: TrackingConfig = TrackingConfig(null)
        private set
    val modules: MutableList<ModuleInfo> = mutableListOf()

    fun setup(context: Context, appKey: String, config: TrackingConfig) {
        this.appKey = appKey
        this.config = config
        val prefs = context.getSharedPreferences("io.karte.android.tracker", Context.MODE_PRIVATE)
        visitorId = prefs.getString("visitor_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("visitor_id", it).apply() }
    }

    companion object {
        @JvmStatic
        val instance: AppContainer = AppContainer()
    }
}
