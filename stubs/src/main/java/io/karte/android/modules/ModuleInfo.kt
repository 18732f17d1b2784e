/*
 * Stand-in for KARTE's module description (the KARTE SDK isn't served here): a module's name, version and
 * whether it is enabled; the tracker reports the enabled ones with each event.
 */
package io.karte.android.modules

class ModuleInfo(val name: String, val version: String, val isEnabled: Boolean = true)
