/*
 * Adapts a java.util.concurrent Lock to SimpleLock by forwarding lock and unlock, and defaults to
 * a new ReentrantLock.
 */
package app.lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

open class LockWrapper(protected val lock: Lock = ReentrantLock()) : SimpleLock {
    override fun lock() = lock.lock()

    override fun unlock() = lock.unlock()
}
