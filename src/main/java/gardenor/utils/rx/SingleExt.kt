/*
 * Kotlin-friendly subscription helpers that turn Rx outcomes into Result values or Callback calls,
 * plus caching and network-retry wrappers for Single, Observable and Completable. The Single and
 * Completable retry variants convert to Observable so that all three share one
 * RetryOnNetworkException transformer.
 */
package gardenor.utils.rx

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.content.Context
import androidx.annotation.RequiresPermission
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import gardenor.utils.BackOff
import gardenor.utils.Callback
import gardenor.utils.ExponentialBackOff
import java.util.concurrent.TimeUnit

/**
 * Success is replayed to later subscribers; an error is not cached, so subscribing again retries
 * the source.
 */
fun <T> Single<T>.cached() = SingleCacheSuccess.cache(this)

/**
 * Retries start after 1 s and grow exponentially.
 */
private val defaultRetryBackOff: BackOff = ExponentialBackOff.newBuilder(1, TimeUnit.SECONDS).build()

@CheckReturnValue
fun <T> Single<T>.subscribe(callback: Callback<T>): Disposable =
    subscribeResult { result ->
        result.onSuccess { callback.onSuccess(it) }.onFailure { callback.onError(it) }
    }

@CheckReturnValue
fun Completable.subscribe(callback: Callback<Unit>): Disposable = subscribeResult { result ->
    result.onSuccess { callback.onSuccess(Unit) }.onFailure { callback.onError(it) }
}

/**
 * Both outcomes go to the one callback as a Result, so the caller handles success and failure in a
 * single place.
 */
@CheckReturnValue
fun <T> Single<T>.subscribeResult(callback: (Result<T>) -> Unit): Disposable = subscribe(
    { callback(Result.success(it)) },
    { callback(Result.failure(it)) }
)

/**
 * Each item arrives as a success; completion itself is not reported.
 */
@CheckReturnValue
fun <T> Observable<T>.subscribeResult(callback: (Result<T>) -> Unit): Disposable = subscribe(
    { callback(Result.success(it)) },
    { callback(Result.failure(it)) }
)

@CheckReturnValue
fun Completable.subscribeResult(callback: (Result<Unit>) -> Unit): Disposable = subscribe(
    { callback(Result.success(Unit)) },
    { callback(Result.failure(it)) }
)

@RequiresPermission(ACCESS_NETWORK_STATE)
fun <T> Single<T>.retryOnNetwork(context: Context, off: BackOff = defaultRetryBackOff): Single<T> =
    toObservable().retryOnNetwork(context, off).singleOrError()

@RequiresPermission(ACCESS_NETWORK_STATE)
fun <T> Observable<T>.retryOnNetwork(context: Context, off: BackOff = defaultRetryBackOff): Observable<T> =
    compose(RetryOnNetworkException.create(context, off))

/**
 * The converted Observable emits no items, only completion or the error, so ignoreElements
 * restores a Completable.
 */
@RequiresPermission(ACCESS_NETWORK_STATE)
fun Completable.retryOnNetwork(context: Context, off: BackOff = defaultRetryBackOff): Completable =
    toObservable<Unit>().retryOnNetwork(context, off).ignoreElements()
