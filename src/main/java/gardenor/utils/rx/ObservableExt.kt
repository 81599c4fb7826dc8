/*
 * Subscribes an Observable with a Kotlin lambda run for each emitted item.
 */
package gardenor.utils.rx

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

fun <T : Any> Observable<T>.subscribeBy(function: (T) -> Unit): Disposable =
    subscribe(Consumer { function(it) })
