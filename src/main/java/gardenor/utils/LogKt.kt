/*
 * Logging helpers tag each message with the receiver's runtime simple class name. The warning and
 * error variants log the exception's message together with the exception itself. logErrorOf gives
 * Java callers a static entry point.
 */
@file:JvmName("LogKt")

package gardenor.utils

import android.util.Log

fun Any.tagOf(): String = javaClass.simpleName

fun Any.logTag(): String = tagOf()


fun Any.logWarning(exception: Throwable) {
    logWarningMessage(exception.message, exception)
}
fun Any.logWarningMessage(message: String?, exception: Throwable? = null) {
    Log.w(tagOf(), message, exception)
}


fun Any.logError(exception: Throwable) {
    logErrorMessage(exception.message, exception)
}
@JvmName("logErrorOf")
fun logError(sender: Any, error: Throwable) = sender.logError(error)

fun Any.logErrorMessage(message: String?, exception: Throwable? = null) {
    Log.e(tagOf(), message, exception)
}
