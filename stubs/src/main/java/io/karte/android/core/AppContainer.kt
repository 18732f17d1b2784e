/*
 * Stand-in for KARTE's app container (the KARTE SDK isn't served here): the set-up state shared by the tracker:
 * the app key, the visitor id kept in the app's preferences, the tracking config and the registered modules.
 */
package io.karte.android.core

import android.content.Context
import android.content.SharedPreferences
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
    private var prefs: SharedPreferences? = null

    fun setup(context: Context, appKey: String, config: TrackingConfig) {
        this.appKey = appKey
        this.config = config
        val prefs = context.getSharedPreferences("io.karte.android.tracker", Context.MODE_PRIVATE)
        this.prefs = prefs
        visitorId = prefs.getString("visitor_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("visitor_id", it).apply() }
    }

    /** Starts a new visitor (the app calls it on logout): a fresh visitor id, kept in the same preferences. */
    fun reset() {
        visitorId = UUID.randomUUID().toString()
        prefs?.edit()?.putString("visitor_id", visitorId)?.apply()
    }

    companion object {
        @JvmStatic
        val instance: AppContainer = AppContainer()
    }
}
