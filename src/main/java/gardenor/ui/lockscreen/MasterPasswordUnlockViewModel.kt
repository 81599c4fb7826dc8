/*
 * Holds the typed master password and the result of checking it for the lock screen. setPassword
 * stores the input in State, and submit reads the latest password from state and runs the
 * verification Completable, whose progress and outcome land in unlocked.
 */
package gardenor.ui.lockscreen

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.ViewModelContext
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel

/** [MvRxViewModel] class that keeps track of the master password state. */
class MasterPasswordUnlockViewModel(
    initialState: State,
    private val verifyMasterPasswordUsecase: VerifyMasterPasswordUsecase
) : MvRxViewModel<MasterPasswordUnlockViewModel.State>(initialState) {

    data class State(
        val password: String = "",
        val unlocked: Async<Unit> = Uninitialized
    ) : MvRxState

    fun setPassword(password: String) = setState { copy(password = password) }

    /**
     * Each call starts a new verification with cancelOnError = true, and unlocked moves through
     * Loading to either Success or Fail.
     */
    fun submit() = withState { state ->
        verifyMasterPasswordUsecase.verifyPassword(state.password, cancelOnError = true).execute {
            // a success is stored as a plain Success(Unit)
            copy(unlocked = if (it is Success) Success(it()) else it)
        }
    }

    companion object : MvRxViewModelFactory<MasterPasswordUnlockViewModel, State>, Injectable {

        override fun create(viewModelContext: ViewModelContext, state: State): MasterPasswordUnlockViewModel {
            // Prefers a use case from injectedScope and falls back to the one in koin's root scope
            // when that lookup returns null.
            val verifyMasterPasswordUsecase = injectedScope.getOrNull<VerifyMasterPasswordUsecase>()
                ?: koin.rootScope.get()

            return MasterPasswordUnlockViewModel(
                state,
                verifyMasterPasswordUsecase
            )
        }
    }
}
