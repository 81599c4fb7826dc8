/*
 * Resubscribes an Observable after errors with a network cause, first waiting a back-off delay
 * that depends on the attempt count and then until connectivity reports true. The companion
 * factory derives that connectivity stream from the platform's network info. Other errors, or a
 * back-off returning its infinite marker, pass through and end the stream.
 */
package gardenor.utils.rx

import android.Manifest
import android.content.Context
import androidx.annotation.RequiresPermission
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import gardenor.exception.hasNetworkCause
import gardenor.utils.BackOff
import gardenor.utils.NetworkObservable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class RetryOnNetworkException<T> private constructor(
    private val connectivity: Observable<Boolean>,
    private val backOff: BackOff
) : ObservableTransformer<T, T> {
    // Waits for the back-off delay and for connectivity before each retry, otherwise rethrows the error
    override fun apply(observable: Observable<T>): ObservableSource<T> = observable.retryWhen { errors ->
        val attempts = AtomicInteger()
        // The counter lives inside the retryWhen handler, so it starts at 0 for each subscription
        // and counts every error from then on, never resetting after a success.
        errors.map { Attempts(attempts.getAndIncrement(), it) }.flatMap { attempt ->
            val delay = backOff.get(attempt.count)
            if (delay != BackOff.infinite && attempt.error.hasNetworkCause()) {
                Observable.timer(delay.toLongMilliseconds(), TimeUnit.MILLISECONDS).flatMap {
                    connectivity.filter { it }.take(1)
                }
            } else Observable.error<Nothing>(attempt.error)
        }
    }

    private class Attempts constructor(val count: Int, val error: Throwable)

    companion object {
        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        @JvmOverloads
        fun <T> create(context: Context, backOff: BackOff): RetryOnNetworkException<T> {
            //we need the network permission to observe changes for connectivity
            val connectivity: Observable<Boolean> = NetworkObservable
                .observeNetworkInfo(context, true)
                .map {
                    // Missing network info counts as disconnected.
                    it.value
                        ?.isConnected ?: false
                }
            return RetryOnNetworkException(connectivity, backOff)
        }
    }
}
