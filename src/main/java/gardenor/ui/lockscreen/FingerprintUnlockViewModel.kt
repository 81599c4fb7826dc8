/*
 * Checks a master password and exposes the outcome as an Async unlock state that a screen can
 * observe. The companion factory builds the view model with a verifying use case found through
 * dependency injection.
 */
package gardenor.ui.lockscreen

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.milliseconds
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.utils.rx.temporize

class FingerprintUnlockViewModel(
    initialState: State,
    private val verifyUsecase: VerifyMasterPasswordUsecase
) : MvRxViewModel<FingerprintUnlockViewModel.State>(initialState) {

    /**
     * Each call starts a new verification and returns its Disposable. The state moves through
     * Loading to Success or Fail when the Completable finishes.
     */
    fun unlock(
        password: String,
        delay: Duration = 500.milliseconds
    ): Disposable {
        return verifyUsecase.verifyPassword(password, true)
            .temporize(delay.toLongMilliseconds(), TimeUnit.MILLISECONDS)
            .execute {
                // Only success or failure matters to the screen; a Completable already yields
                // Async<Unit>.
                copy(unlocked = it)
            }
    }

    data class State(
        val unlocked: Async<Unit> = Uninitialized
    ) : MvRxState

    companion object : MvRxViewModelFactory<FingerprintUnlockViewModel, State>, Injectable {

        override fun create(viewModelContext: ViewModelContext, state: State): FingerprintUnlockViewModel {
            // A binding in the current scope is preferred. getOrNull yields null when there is
            // none, so the root scope's binding is used instead.
            val usecase = scope.getOrNull<VerifyMasterPasswordUsecase>()
                ?: koin.rootScope.get<VerifyMasterPasswordUsecase>()

            return FingerprintUnlockViewModel(state, usecase)
        }
    }
}
