package gardenor.utils

/**
 * Receives the outcome of an asynchronous call: a value or the error that ended it.
 */
interface Callback<T> {
    fun onSuccess(value: T)

    fun onError(error: Throwable)
}
