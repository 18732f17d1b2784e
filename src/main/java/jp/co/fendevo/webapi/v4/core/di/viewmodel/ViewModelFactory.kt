/*
 * Builds ViewModels from a map of providers keyed by class, and wraps any RuntimeException thrown
 * during creation in VMRuntimeException.
 */
package jp.co.fendevo.webapi.v4.core.di.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class ViewModelFactory(private val creators: Map<Class<*>, Provider<*>>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // An exact class match wins; otherwise the first entry whose key is a subclass of
        // modelClass is used, so when several keys match, the map's iteration order decides.
        val creator = creators[modelClass] ?: creators.entries.firstOrNull { modelClass.isAssignableFrom(it.key) }
            ?.value
        ?: throw IllegalArgumentException("Unknown ViewModel class $modelClass")
        try {
            return creator.get() as T
        } catch (exception: RuntimeException) {
            throw VMRuntimeException(exception)
        }

    }

    class VMRuntimeException(exception: RuntimeException) : RuntimeException(exception)
}
