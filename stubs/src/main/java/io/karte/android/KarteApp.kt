/*
 * Stand-in for KARTE's entry point (the KARTE SDK isn't served here): setup(context, appKey[, config]) readies the
 * tracker; events go to the config's endpoint (a setting: the app's server stand-in in tests and the start).
 */
package io.karte.android

import android.content.Context
import io.karte.android.core.AppContainer
import io.karte.android.modules.ModuleInfo
import io.karte.android.tracking.TrackerCore
import io.karte.android.tracking.TrackingConfig

object KarteApp {
    @JvmStatic
    @JvmOverloads
    fun setup(context: Context, appKey: String, config: TrackingConfig = TrackingConfig(null)) {
        val container = AppContainer.instance
        container.setup(context.applicationContext ?: context, appKey, config)
        if (container.modules.none { it.name == "tracking" }) container.modules.add(ModuleInfo("tracking", "2.25.0"))
        TrackerCore.reset()
    }
}
