/*
 * A LiveData that hands each value set with setValue to observers at most once, so events are not
 * replayed when observers re-subscribe.
 */
package app.ui

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One pending flag is shared by all observers; the first observer to clear it receives the value,
 * and the rest get nothing.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
        }

        // compareAndSet clears the flag as the value is delivered, so a re-subscribe after
        // rotation sees false and skips the old value.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    /**
     * The flag is raised before super so the dispatch this triggers finds it set.
     */
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
