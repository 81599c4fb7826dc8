/*
 * Base ViewModel with the MvRx debug checks turned off. Its executeDematerialize runs an
 * Observable of Rx notifications through execute and unwraps each Async of a notification into an
 * Async of its value before the reducer applies it.
 */
package gardenor.ui

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.BaseMvRxViewModel
import com.airbnb.mvrx.MvRxState
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import gardenor.utils.unwrapNotifications

abstract class MvRxViewModel<S : MvRxState> (initialState: S) : BaseMvRxViewModel<S>(initialState, false) {

    fun <T : Any> executeDematerialize(
            observable: Observable<Notification<T>>,
            reducer: S.(Async<T>) -> S
    ): Disposable {
        return observable.execute {
            reducer(it.unwrapNotifications())
        }
    }
}
