/*
 * Adapts AutoDispose subscribe proxies to one callback taking a Kotlin Result, so success and
 * error reach the same handler; the returned Disposable is the subscription's.
 */
package gardenor.utils

import com.uber.autodispose.CompletableSubscribeProxy
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import io.reactivex.disposables.Disposable

fun <T> SingleSubscribeProxy<T>.subscribeAsResult(callback: (Result<T>) -> Unit): Disposable =
    subscribe({ callback(Result.success(it)) }, { callback(Result.failure(it)) })

fun <T> ObservableSubscribeProxy<T>.subscribeAsResult(callback: (Result<T>) -> Unit): Disposable =
    subscribe({ callback(Result.success(it)) }, { callback(Result.failure(it)) })

/**
 * Completion reports Result.success(Unit), since a Completable has no value.
 */
fun CompletableSubscribeProxy.subscribeAsResult(callback: (Result<Unit>) -> Unit): Disposable =
    subscribe({ callback(Result.success(Unit)) }, { callback(Result.failure(it)) })
