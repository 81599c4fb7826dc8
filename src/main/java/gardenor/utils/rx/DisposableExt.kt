/*
 * Small adapters between RxJava disposables and the app's Cancellable: adding to a composite, and
 * cancelling by disposing.
 */
package gardenor.utils.rx

import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import gardenor.utils.Cancellable

fun CompositeDisposable.addTo(disposable: Disposable) {
    add(disposable)
}

@CheckReturnValue
fun Disposable.asCancellable(): Cancellable = object : Cancellable {
    override fun cancel() = dispose()
}
