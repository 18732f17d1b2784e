/*
 * Acquires the wrapped lock by polling tryLock with a 50 ms timeout and running checkCancelled
 * after each failed attempt, so cancellation is checked while the thread waits.
 */
package app.lock

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CancellableLock(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler: (InterruptedException) -> Unit
) : LockWrapper(lock) {

    override fun lock() {
        try {
            // Poll the lock so that cancellation is checked between attempts.
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            // The interrupt goes to the handler instead of propagating; if the handler returns,
            // lock() returns without holding the lock.
            interruptedExceptionHandler(e)
        }
    }

    /**
     * Uses a new ReentrantLock.
     */
    constructor(
        checkCancelled: Runnable,
        interruptedExceptionHandler: (InterruptedException) -> Unit
    ) : this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)
}
