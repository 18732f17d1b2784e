/*
 * Wraps a Boolean lambda as a splash-screen keep-on-screen condition that calls the lambda on
 * every check. Equality and hash code follow the wrapped function, so two wrappers of one lambda
 * compare equal.
 */
package app.condition

import androidx.core.splashscreen.SplashScreen
import kotlin.jvm.internal.FunctionAdapter

class FunctionCondition(private val function: () -> Boolean) : SplashScreen.KeepOnScreenCondition, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun shouldKeepOnScreen() = function()

    override fun equals(other: Any?): Boolean {
        return if (other is SplashScreen.KeepOnScreenCondition && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
