package app.lock

import kotlin.reflect.jvm.internal.impl.storage.NotNullLazyValue
import kotlin.reflect.jvm.internal.impl.storage.NullableLazyValue
import kotlin.reflect.KProperty

/**
 * Lets NotNullLazyValue and NullableLazyValue back a delegated property; every read calls invoke() again.
 */
@Suppress("NOTHING_TO_INLINE")
inline operator fun <V> NotNullLazyValue<V>.getValue(thisRef: Any?, property: KProperty<*>): V {
    return invoke()
}

@Suppress("NOTHING_TO_INLINE")
inline operator fun <V> NullableLazyValue<V>.getValue(thisRef: Any?, property: KProperty<*>): V {
    return invoke()
}
