package app.condition

import Z0.d_2
import kotlin.jvm.internal.FunctionAdapter

class FunctionCondition(private val function: () -> Boolean) : d_2.b_2, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun b() = function()

    /**
     * Equal to any adapter wrapping the same function delegate, so hashCode hashes that same
     * delegate.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is d_2.b_2 && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
