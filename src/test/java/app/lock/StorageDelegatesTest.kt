/*
 * Tests two helpers around the storage and scope types of the Kotlin reflection internals. Lazy
 * values from LockBasedStorageManager are used directly as property delegates. ScopeCollections
 * filters out empty scopes and merges collections.
 */
package app.lock

import app.util.scope.ScopeCollections
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScopeImpl
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class StorageDelegatesTest {

    @Test
    fun lazyValuesOfTheStorageManagerBackDelegatedProperties() {
        val storage = LockBasedStorageManager("test")
        var computed = 0
        val name by storage.createLazyValue { computed++; "value" }
        val missing: String? by storage.createNullableLazyValue<String> { null }

        assertEquals("value", name)
        assertEquals("value", name)
        // Two reads but one computation: the lazy value keeps its first result.
        assertEquals(1, computed)
        assertNull(missing)
    }

    @Test
    fun onlyRealScopesAreCollectedAndMergeKeepsFirstsOrder() {
        val scope: MemberScope = object : MemberScopeImpl() {
            override fun recordLookup(name: Name, location: LookupLocation) {}
        }
        // Both null and the empty scope are dropped, leaving only the real scope.
        val scopes = ScopeCollections.collectNonEmptyScopes(listOf(null, MemberScope.Empty.INSTANCE, scope))
        assertEquals(listOf(scope), scopes.toList())

        val first = linkedSetOf(1, 2)
        // merge adds into a mutable first argument and returns that same set, keeping its order
        // and skipping the duplicate 2.
        assertSame(first, ScopeCollections.merge(first, listOf(2, 3)))
        assertEquals(listOf(1, 2, 3), first.toList())
        // With a read-only first list a new collection is returned, holding first's items before
        // second's.
        assertEquals(listOf(3, 1), ScopeCollections.merge(listOf(3), listOf(1))!!.toList())
        // null merged with an empty list yields null, not an empty collection.
        assertNull(ScopeCollections.merge(null, emptyList<Int>()))
    }
}
