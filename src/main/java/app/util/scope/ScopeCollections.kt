/*
 * Helpers over member scopes and collections: one filters out null and empty scopes, and the other
 * unions two collections while keeping insertion order.
 */
package app.util.scope

import kotlin.reflect.jvm.internal.impl.utils.SmartList
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

object ScopeCollections {

    @JvmStatic
    fun collectNonEmptyScopes(memberScopes: Iterable<MemberScope?>): SmartList<MemberScope> {
        return SmartList<MemberScope>().also { resultScopes ->
            memberScopes.forEach { memberScope ->
                if (memberScope != null && memberScope !== MemberScope.Empty.INSTANCE) {
                    resultScopes.add(memberScope)
                }
            }
        }
    }

    @JvmStatic
    fun <T> merge(first: Collection<T>?, second: Collection<T>): Collection<T>? {
        // The result may be an input itself: second as it is, or first mutated in place when it is
        // already a LinkedHashSet. For example, the list [a, b, a] plus [c] gives a new set {a, b,
        // c}.
        return when {
            second.isEmpty() -> first
            first == null -> second
            else -> when (first) {
                is LinkedHashSet<T> -> {
                    first.also {
                        it.addAll(second)
                    }
                }
                else -> LinkedHashSet(first).also {
                    it.addAll(second)
                }
            }
        }
    }
}
