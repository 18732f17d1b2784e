package environment

import java.util.Properties

/**
 * The app's server environments, from the setting environment/environments.properties. The
 * selected environment's "api" value is the API base URL; the system property api.base_url
 * replaces it when set.
 */
object EnvironmentRegistry {

    class Environment(val name: String, val values: Map<String, String>)

    private val settings: Properties by lazy {
        Properties().apply {
            EnvironmentRegistry::class.java.getResourceAsStream("/environment/environments.properties")
                ?.use { load(it) }
                ?: throw IllegalStateException("environment/environments.properties is missing")
        }
    }

    /** The device_name every request sends. */
    @JvmField
    val PARAMETER_TERMINAL: String = settings.getProperty("terminal", "android")

    @JvmStatic
    fun getEnvironments(): List<Environment> =
        settings.getProperty("environments", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { name ->
            val prefix = "$name."
            Environment(name, settings.stringPropertyNames().filter { it.startsWith(prefix) }
                .associate { it.removePrefix(prefix) to settings.getProperty(it) })
        }

    /** The selected environment's values, with the api.base_url system property applied. */
    @JvmStatic
    fun getValues(): Map<String, String> {
        val selected = settings.getProperty("selected")
        val values = getEnvironments().first { it.name == selected }.values.toMutableMap()
        System.getProperty("api.base_url")?.let { values["api"] = it }
        return values
    }

    /** The API base URL the Retrofit client is built for. */
    @JvmStatic
    fun getBaseUrl(): String = getValues()["api"] ?: throw IllegalStateException("no api base URL")
}
