package app.lock

import X5.h_2
import X5.i_2
import kotlin.reflect.KProperty

/**
 * Lets h_2 and i_2 back a delegated property; every read calls invoke() again.
 */
@Suppress("NOTHING_TO_INLINE")
inline operator fun <V> h_2<V>.getValue(thisRef: Any?, property: KProperty<*>): V {
    return invoke()
}

@Suppress("NOTHING_TO_INLINE")
inline operator fun <V> i_2<V>.getValue(thisRef: Any?, property: KProperty<*>): V {
    return invoke()
}
