/*
 * Logging helpers that join their arguments with ", " and write them under the tag "app_log" at
 * debug, info, warning or error level. Each one is gated by isLoggingEnabled, so none of them
 * writes anything, although callers still build the arguments.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.util.Log

// Logging is switched off.
fun Any.isLoggingEnabled() = false

fun Any.logDebug( vararg msg: Any?) {
    if (isLoggingEnabled()) Log.d("app_log", msg.joinToString())
}

fun Any.logError( vararg msg: Any?) {
    if (isLoggingEnabled()) Log.e("app_log", msg.joinToString())
}

fun Any.logInfo( vararg msg: Any?) {
    if (isLoggingEnabled()) Log.i("app_log", msg.joinToString())
}

fun Any.logDebugMessage(vararg msg:  Any?) {
    if (isLoggingEnabled()) Log.d("app_log", msg.joinToString())
}

fun Any.logErrorMessage(vararg msg:  Any?) {
    if (isLoggingEnabled()) Log.e("app_log", msg.joinToString())
}

fun Any.logInfoMessage(vararg msg:  Any?) {
    if (isLoggingEnabled()) Log.i("app_log", msg.joinToString())
}

/**
 * The array is spread back into varargs so that logD prints the same text as logDebugMessage.
 */
fun Any.logD(vararg msg: Any?) = logDebugMessage(*msg)

fun Any.logWarning(vararg msg:  Any?) {
    if (isLoggingEnabled()) Log.w("app_log", msg.joinToString())
}
