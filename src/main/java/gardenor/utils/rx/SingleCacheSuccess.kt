/*
 * Shares one subscription to a source Single among many observers and caches its success for all
 * later subscribers. An error reaches only the current observers and clears state, so the next
 * subscriber resubscribes the source. The observers array is copy-on-write inside an
 * AtomicReference and is updated by compare-and-set loops. The terminated sentinel marks that a
 * value is cached.
 */
package gardenor.utils.rx

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

// Pretty much the implementation of SingleCache from rx java with a few modifications:
// 1. it allows the source single the ability to retry
// 2. if no subscribers are listening for a result, it doesn't push anything further upstream
class SingleCacheSuccess<T> private constructor(private val source: Single<T>) : Single<T>(), SingleObserver<T> {

    /**
     * This is a separate instance from terminated although both are empty; observers is compared
     * against these sentinels by identity.
     */
    private val empty: Array<CacheDisposable<T>> = arrayOf()

    private val terminated: Array<CacheDisposable<T>> = arrayOf()

    private val subscribed = AtomicBoolean()

    private val observers = AtomicReference<Array<CacheDisposable<T>>>(empty)

    private var value: T? = null

    override fun subscribeActual(observer: SingleObserver<in T>) {
        val disposable = CacheDisposable(observer, this)
        observer.onSubscribe(disposable)

        // add fails only after onSuccess swapped in terminated, and value was set before that
        // swap, so the else branch can read it.
        if (add(disposable)) {
            if (disposable.isDisposed()) {
                remove(disposable)
            }
            // Only the first subscriber since start, or since the last error, triggers a source
            // subscription.
            if (!subscribed.getAndSet(true)) {
                source.subscribe(this)
            }
        } else {
            val ex = value!!
            observer.onSuccess(ex)
        }
    }

    override fun onSubscribe(d: Disposable) {
        // not used by cache
    }

    override fun onSuccess(value: T) {
        this.value = value

        val a = observers.getAndSet(terminated)
        for (disposable in a) {
            if (!disposable.isDisposed()) {
                disposable.actual.onSuccess(value)
            }
        }
    }

    override fun onError(e: Throwable) {
        // Resetting the flag and the array lets the next subscriber start a fresh attempt instead
        // of receiving this error.
        subscribed.set(false)
        for (disposable in observers.getAndSet(empty)) {
            if (!disposable.isDisposed()) {
                disposable.actual.onError(e)
            }
        }
    }

    private fun add(disposable: CacheDisposable<T>): Boolean {
        while (true) {
            val a = observers.get()
            if (a === terminated) {
                return false
            }
            // A new array is built rather than mutated, so readers never see a partial update; a
            // lost compare-and-set loops with the fresh array.
            val n = a + disposable
            if (observers.compareAndSet(a, n)) {
                return true
            }
        }
    }

    private fun remove(disposable: CacheDisposable<T>) {
        while (true) {
            val a = observers.get()
            val n = a.size
            if (n == 0) {
                return
            }

            val j = a.indexOfFirst { it == disposable }
            if (j < 0) {
                return
            }

            // For example, removing B from [A, B, C] yields [A, C], and removing the only entry
            // reuses empty. Terminated is never touched because its size is zero.
            val b = if (n == 1) empty else a.filterIndexed { index: Int, _: CacheDisposable<T> ->
                index != j
            }.toTypedArray()
            if (observers.compareAndSet(a, b)) {
                return
            }
        }
    }

    private class CacheDisposable<T>(val actual: SingleObserver<in T>, private val parent: SingleCacheSuccess<T>) :
        AtomicBoolean(), Disposable {

        override fun dispose() {
            // The flag makes removal happen at most once, however often dispose is called.
            if (compareAndSet(false, true)) {
                parent.remove(this)
            }
        }

        override fun isDisposed(): Boolean = get()
    }

    companion object {
        fun <T> cache(single: Single<T>): Single<T> {
            Objects.requireNonNull(single, "source is null")
            return RxJavaPlugins.onAssembly(SingleCacheSuccess(single))
        }
    }
}
