/*
 * Drives a screen that lists companies with stored data, tracks which list positions the user has
 * selected, and deletes the data for those companies. Each refresh signal starts two separate
 * pipelines. One loads the company list and resets the selection. The other fetches remote
 * settings over the network to read whether data collection is enabled. Because the selection
 * holds positions rather than ids, every reload and every successful deletion clears it. Deletion
 * progress is reported in its own deletion field, separate from fetch.
 */
package gardenor.ui.data.manager

import android.app.Application
import android.content.Context
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import gardenor.data.CachePolicy
import gardenor.data.RemoteSettingsRepository
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.data.usecase.DeleteDataForCompanyUseCase
import gardenor.ui.data.usecase.GetCompaniesWithDataUseCase
import gardenor.utils.Page
import gardenor.utils.rx.retryOnNetwork

class DataManagerViewModel(
    context: Context,
    initialState: DataManagerState,
    private val getCompaniesWithDataUseCase: GetCompaniesWithDataUseCase,
    private val deleteDataUseCase: DeleteDataForCompanyUseCase,
    private val remoteSettingsRepository: RemoteSettingsRepository
) : MvRxViewModel<DataManagerState>(initialState) {

    /**
     * Both init pipelines subscribe to this subject, so nothing loads until requestRefresh emits.
     * A PublishSubject does not replay, so it only reaches subscribers that are already attached.
     */
    private val refreshSubject = PublishSubject.create<Unit>()

    companion object : MvRxViewModelFactory<DataManagerViewModel, DataManagerState>, Injectable {
        // Each dependency falls back to the root scope. If neither scope provides it, the non-null
        // assertion throws.
        override fun create(
            viewModelContext: ViewModelContext,
            state: DataManagerState
        ): DataManagerViewModel? {
            // Each dependency comes from the injectable's scope, falling back to Koin's root scope
            return with(viewModelContext) {
                DataManagerViewModel(
                    scope.getOrNull<Application>() ?: koin.rootScope.getOrNull<Application>()!!,
                    state,
                    scope.getOrNull<GetCompaniesWithDataUseCase>()
                        ?: koin.rootScope.getOrNull<GetCompaniesWithDataUseCase>()!!,
                    scope.getOrNull<DeleteDataForCompanyUseCase>()
                        ?: koin.rootScope.getOrNull<DeleteDataForCompanyUseCase>()!!,
                    scope.getOrNull<RemoteSettingsRepository>()
                        ?: koin.rootScope.getOrNull<RemoteSettingsRepository>()!!
                )
            }
        }
    }

    init {
        executeDematerialize(refreshSubject
            .flatMapSingle {
                getCompaniesWithDataUseCase.getCompanies()
                    .map { Page(it, 0) }
                    .materialize()
            }) {
                when (it) {
                    is Success -> {
                        val data = it()!!.data
                        // The selection is reset because the old positions may point at different
                        // rows in the new list.
                        copy(
                            fetch = it,
                            data = data,
                            selection = emptySet()
                        )
                    }
                    is Fail -> copy(fetch = Fail(it.error))
                    is Loading -> copy(fetch = Loading())
                    else -> throw IllegalArgumentException(it.toString())
                }
            }

        executeDematerialize(refreshSubject
            .switchMapSingle {
                remoteSettingsRepository.fetchRemoteSettings(CachePolicy.NETWORK)
                    .retryOnNetwork(context)
                    .map { it.isDataCollectionEnabled }
                    .materialize()
            }) {
                copy(isDataCollectionEnabled = it)
            }
    }

    fun requestRefresh() {
        refreshSubject.onNext(Unit)
    }

    /**
     * Selection is a set, so adding a position that is already selected, or removing one that is
     * absent, leaves it unchanged.
     */
    fun onSelectionChanged(position: Int, isSelected: Boolean) = setState {
        if (isSelected) copy(selection = selection + position)
        else copy(selection = selection - position)
    }

    fun onSelectionCleared() = setState {
        copy(selection = emptySet())
    }

    /**
     * Both the ids to delete and the remaining list come from one state snapshot. For example,
     * data ids [a, b, c] with selection {0, 2} gives ids {a, c} and a new list of [b].
     */
    fun onDeleteSelection() = withState { state ->
        Single.fromCallable {
            // An out-of-range position throws inside the callable, and the error reaches the Fail
            // branch.
            state.selection.map { selectedPosition -> state.data[selectedPosition].id }.toSet()
        }.subscribeOn(Schedulers.io())
            .flatMap { companyIds ->
                deleteDataUseCase.delete(companyIds)
                    .toSingleDefault(state.data.filterNot { it.id in companyIds })
            }.execute {
                when (it) {
                    is Success -> {
                        // The selection is cleared because the removed rows shift the positions of
                        // the rows that remain.
                        copy(
                            data = it()!!,
                            selection = emptySet(),
                            deletion = Success(Unit)
                        )
                    }
                    is Fail -> copy(deletion = Fail(it.error))
                    is Loading -> copy(deletion = Loading())
                    else -> throw IllegalArgumentException(it.toString())
                }
            }
    }
}
