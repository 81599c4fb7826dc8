/*
 * Flattens an Async holding an Rx Notification into an Async of its value or error.
 */
package gardenor.utils

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import io.reactivex.Notification

fun <T> Async<Notification<T>>.unwrapNotifications(): Async<T> =
    when (this) {
        is Success -> invoke().toAsync()
        is Loading -> Loading()
        is Fail -> Fail(error)
        else -> throw IllegalStateException()
    }

/**
 * A completion notification has neither value nor error, so it throws.
 */
fun <T> Notification<T>.toAsync(): Async<T> =
    value?.let { Success(it) }
        ?: error?.let { Fail(it) }
        ?: throw IllegalStateException(toString())
