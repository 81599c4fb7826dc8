/*
 * Drives the account-list screen: loading, sorting, multi-selection and bulk deletion. Each
 * refresh call pushes onto a subject whose stream fetches the accounts, wraps them in a page and
 * writes them into state, sorted by the current sort and with the selection cleared. Selection
 * holds indices into data, so each change that reorders or replaces data also empties it. Deletion
 * maps the selected indices to ids on the io scheduler, deletes those accounts, then filters them
 * out of the local list instead of reloading.
 */
package gardenor.ui.password.manager

import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.password.usecase.DeleteAccountUseCase
import gardenor.ui.password.usecase.GetAccountsUseCase
import gardenor.utils.Page

class PasswordManagerViewModel(
    initialState: PasswordManagerState,
    private val getAccounts: GetAccountsUseCase,
    private val deleteAccount: DeleteAccountUseCase
) : MvRxViewModel<PasswordManagerState>(initialState) {

    private val refresh = PublishSubject.create<Unit>()

    init {
        // flatMapSingle runs one fetch per refresh, and materialize turns a failed fetch into an
        // event, so one error does not end the subject stream.
        val accounts = refresh.flatMapSingle {
            getAccounts.getAccounts()
                .map { list -> Page(list, 0) }
                .materialize()
        }

        executeDematerialize(accounts) {
            when (it) {
                is Success -> {
                    val page = it.invoke()!!
                    copy(
                        data = page.data.sortedWith(comparatorFor(sort)),
                        fetch = Success(page),
                        selection = emptySet()
                    )
                }

                is Fail -> copy(fetch = Fail(it.error))
                is Loading -> copy(fetch = Loading())
                else -> throw IllegalArgumentException(it.toString())
            }
        }
    }

    fun onDeleteSelection() {
        withState { state ->
            val selectionSingle = Single.fromCallable {
                // This lookup runs inside fromCallable, on the io scheduler; an index beyond data
                // throws there and reaches the state as Fail.
                state.selection.asSequence()
                    .map { state.data[it].id }
                    .toSet()
            }

            val stateAndDeleteSingle = selectionSingle
                .subscribeOn(Schedulers.io())
                .flatMap { indices ->
                    val deleteCompletable = deleteAccount.deleteAccounts(indices)
                    // The remaining list comes from the state captured when the call began, and is
                    // emitted only after the delete completes; deleting ids {3} from ids [1, 3, 5]
                    // leaves [1, 5].
                    deleteCompletable.toSingleDefault(state.data.filter { account -> account.id !in indices })
                }

            stateAndDeleteSingle.execute {
                when (it) {
                    is Success -> copy(
                        data = it()!!,
                        selection = emptySet(),
                        deletion = Success(state.selection.size)
                    )

                    is Fail -> copy(deletion = Fail(it.error))
                    is Loading -> copy(deletion = Loading())
                    else -> throw IllegalArgumentException(it.toString())
                }
            }
        }
    }

    fun onSelectionCleared() = setState { copy(selection = emptySet()) }

    fun refresh() = refresh.onNext(Unit)

    fun onSortChanged(sort: Sort) = setState {
        copy(sort = sort, data = this.data.sortedWith(comparatorFor(sort)), selection = emptySet())
    }

    /**
     * Selection is a set, so adding an index already present or removing one that is absent leaves
     * it unchanged.
     */
    fun onSelectionChanged(selection: Int, add: Boolean) = setState {
        if (add) copy(selection = this.selection + selection)
        else copy(selection = this.selection - selection)
    }

    companion object : MvRxViewModelFactory<PasswordManagerViewModel, PasswordManagerState>, Injectable {
        override fun create(
            viewModelContext: ViewModelContext,
            state: PasswordManagerState
        ): PasswordManagerViewModel? {
            // Uses the binding from the current scope and falls back to Koin's root scope when
            // that returns null.
            val getAccounts = scope.get<GetAccountsUseCase>() ?: koin.rootScope.get()
            val deleteAccounts = scope.get<DeleteAccountUseCase>() ?: koin.rootScope.get()
            return PasswordManagerViewModel(state, getAccounts, deleteAccounts)
        }
    }
}
