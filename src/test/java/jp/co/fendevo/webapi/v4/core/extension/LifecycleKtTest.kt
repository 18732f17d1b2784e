/*
 * Checks observeData and observeNonNull against a LifecycleRegistry the test drives by hand.
 * Values set while RESUMED are delivered, null reaches observeData only, and once the owner is
 * DESTROYED nothing more arrives.
 */
package jp.co.fendevo.webapi.v4.core.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleKtTest {

    private class Owner : LifecycleOwner {
        /**
         * Setting currentState directly moves the owner; at DESTROYED, LiveData removes the
         * owner's observers.
         */
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun observedValuesReachTheBodyWhileTheOwnerIsActive() {
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        val data = MutableLiveData<String?>()
        val seen = mutableListOf<String?>()
        val nonNull = mutableListOf<String>()
        owner.observeData(data) { seen += it }
        owner.observeNonNull(data) { nonNull += it }

        data.value = "episodes"
        // null is passed on by observeData and dropped by observeNonNull.
        data.value = null
        owner.registry.currentState = Lifecycle.State.DESTROYED
        // The owner is destroyed by now, so neither list may gain this value.
        data.value = "after destroy"

        assertEquals(listOf("episodes", null), seen)
        assertEquals(listOf("episodes"), nonNull)
    }
}
