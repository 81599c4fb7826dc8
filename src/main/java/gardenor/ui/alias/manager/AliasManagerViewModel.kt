/*
 * Keeps an alias list, a selection of list positions and the results of the linked-alias lookup
 * and deletion in one state object. A call to refresh pushes into a subject, the list is loaded
 * and sorted with the current sort, and the selection is cleared. A deletion needs a successful
 * linked lookup from onValidateSelection first. Every change to the selection, sort or data resets
 * that lookup to Uninitialized, so the lookup has to run again before a delete.
 */
package gardenor.ui.alias.manager

import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.alias.manager.usecase.GetAliasManagerModelUseCase
import gardenor.ui.alias.usecase.DeleteAliasUseCase
import gardenor.ui.alias.usecase.GetLinkedAliasUseCase
import gardenor.utils.Page

class AliasManagerViewModel(
    initialState: AliasManagerState,
    getAliases: GetAliasManagerModelUseCase,
    getLinkedAlias: GetLinkedAliasUseCase,
    deleteAlias: DeleteAliasUseCase
) : MvRxViewModel<AliasManagerState>(initialState) {

    companion object : MvRxViewModelFactory<AliasManagerViewModel, AliasManagerState>, Injectable {
        /**
         * Each use case is looked up in the scope first, then in the global koin container; the !!
         * throws if neither one provides it.
         */
        override fun create(viewModelContext: ViewModelContext, state: AliasManagerState): AliasManagerViewModel? {
            val aliasUseCaseManager =
                scope.getOrNull<GetAliasManagerModelUseCase>() ?: koin.getOrNull<GetAliasManagerModelUseCase>()!!
            val linkedAliasUseCase =
                scope.getOrNull<GetLinkedAliasUseCase>() ?: koin.getOrNull<GetLinkedAliasUseCase>()!!
            val deleteAliasUseCase =
                scope.getOrNull<DeleteAliasUseCase>() ?: koin.getOrNull<DeleteAliasUseCase>()!!
            return AliasManagerViewModel(state, aliasUseCaseManager, linkedAliasUseCase, deleteAliasUseCase)
        }
    }

    private val aliasManagerModelUseCase = getAliases
    private val linkedAliasUseCase = getLinkedAlias
    private val deleteAliasUseCase = deleteAlias

    /**
     * Each onNext starts one reload, and flatMapSingle lets reloads that overlap run side by side
     * instead of cancelling the earlier ones.
     */
    private val refreshSubject = PublishSubject.create<Unit>()

    init {
        // Reload the aliases each time a refresh is requested
        executeDematerialize<Page<AliasManagerModel>>(refreshSubject.flatMapSingle {
            aliasManagerModelUseCase.get()
                .map { Page(it, 0) }
                .materialize()
        }) {
            when(it){
                is Fail -> copy(fetch = Fail(it.error))
                is Loading -> copy(fetch = Loading())
                is Success -> copy(
                    fetch = Success(it.invoke()),
                    data = it.invoke().data.sortAliases(sort),
                    selection = emptySet(),
                    linked = Uninitialized
                )
                else -> throw IllegalArgumentException("$it")
            }
        }
    }

    fun refresh() {
        refreshSubject.onNext(Unit)
    }

    fun onSortChanged(sort: Sort) = setState {
        // Re-sorting moves the items to new positions, so the selected indices would point at
        // other aliases and are cleared.
        copy(sort = sort, data = data.sortAliases(sort), selection = emptySet(), linked = Uninitialized)
    }

    /**
     * The selection stores indices into data, not ids, and any change drops the linked result that
     * onDeleteSelection requires.
     */
    fun onSelectionChanged(index: Int, selected: Boolean) = setState {
        if (selected) {
            copy(selection = selection + index, linked = Uninitialized)
        } else {
            copy(selection = selection - index, linked = Uninitialized)
        }
    }

    fun onSelectionCleared() = setState {
        copy(selection = emptySet(), linked = Uninitialized)
    }

    fun onValidateSelection() = withState { state ->
        // Compute the set of selected ids
        Single.fromCallable {
            // For example, a selection of {0, 2} gives the ids of data[0] and data[2], and a
            // duplicate id counts once in the set.
            state.selection.map { state.data[it].id }.toSet()
        }
        .subscribeOn(Schedulers.io())
        .flatMap {
            linkedAliasUseCase.getLinkedAliasesByIds(it)
        }
        .execute {
            copy(linked = it)
        }
    }

    fun onDeleteSelection() = withState { state ->
        require(state.linked is Success)
        Single.fromCallable {
            // The set of ids
            state.selection.map { state.data[it].id }.toSet()
        }
        .subscribeOn(Schedulers.io())
        .flatMap { idsToDelete ->
            // Delete alias
            deleteAliasUseCase
                .deleteByIds(idsToDelete, true)
                .toSingleDefault(state.data.filter { it.id !in idsToDelete })
        }
        .execute<List<AliasManagerModel>> {
            when(it){
                is Fail -> copy(deletion = Fail(it.error))
                is Loading -> copy(deletion = Loading())
                is Success -> copy(
                    deletion = Success(state.selection.size),
                    data = it.invoke(),
                    selection = emptySet(),
                    linked = Uninitialized
                )
                else -> throw IllegalArgumentException("$it")
            }
        }
    }
}

fun List<AliasManagerModel>.sortAliases(sort: Sort): List<AliasManagerModel> {
    return sortedWith(sort.createComparator())
}

fun Sort.createComparator(): Comparator<AliasManagerModel> {
    // This when covers every Sort.Type, so adding a new type causes a compile error until a branch
    // is added here.
    return when(type) {
        Sort.Type.BY_COMPANY -> Sorts.byCompanyName(isAscending)
        Sort.Type.BY_DATE -> Sorts.byCreationDate(isAscending)
        Sort.Type.BY_EMAIL_RECEIVED -> Sorts.byEmailReceived(isAscending)
    }
}
