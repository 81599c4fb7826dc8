/*
 * Loads dashboard data and the remote data-collection flag whenever refresh() is called, and folds
 * each result into DashboardDataState. One refreshSubject feeds two separately throttled streams:
 * one calls the dashboard use case and the other fetches remote settings. Both streams retry
 * through retryOnNetwork and materialize their results, so failures arrive as values. The
 * companion factory resolves the context and the dependencies before building the view model.
 */
package gardenor.ui.dashboard

import android.app.Application
import android.content.Context
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.subjects.PublishSubject
import gardenor.data.CachePolicy
import gardenor.data.RemoteSettingsRepository
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.dashboard.usecase.GetDashboardDataUseCase
import gardenor.utils.rx.retryOnNetwork
import java.util.concurrent.TimeUnit

class DashboardDataViewModel(private val context: Context,
                             initialState: DashboardDataState,
                             private val dashboardDataUseCase: GetDashboardDataUseCase,
                             private val remoteSettingsRepository: RemoteSettingsRepository) :
        MvRxViewModel<DashboardDataState>(initialState) {

    private val refreshSubject = PublishSubject.create<Unit>()

    init {
        // Calls to refresh() within 500 ms of an accepted one are dropped. Materialize turns a
        // failed fetch into a notification, so the stream stays alive for later refreshes.
        val refreshDashboardData = refreshSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .flatMapSingle { _ ->
                    dashboardDataUseCase
                            .getDashboard()
                            .retryOnNetwork(context)
                            .materialize()
                }

        executeDematerialize(refreshDashboardData) { async ->
            // If refresh is successful update data as well.
            if (async !is Success && data is Success) {
                copy(refresh = async)
            } else {
                copy(data = async, refresh = async)
            }
        }

        val refreshDataCollectionStatus = refreshSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .flatMapSingle {
                    remoteSettingsRepository.fetchRemoteSettings(CachePolicy.NETWORK)
                            .retryOnNetwork(context)
                            .map { remoteSettings -> remoteSettings.isDataCollectionEnabled }
                            .materialize()
                }

        executeDematerialize(refreshDataCollectionStatus) { async ->
            copy(isDataCollectionEnabled = async)
        }
    }

    fun refresh() {
        refreshSubject.onNext(Unit)
    }

    companion object : MvRxViewModelFactory<DashboardDataViewModel, DashboardDataState>,
            Injectable {

        override fun create(viewModelContext: ViewModelContext,
                            state: DashboardDataState): DashboardDataViewModel? {
            // Each dependency is taken from scope when it is present there, and otherwise from
            // koin.rootScope.
            val context = scope.getOrNull<Application>() ?: koin.rootScope.get<Application>()
            val dashboardDataUseCase = scope.getOrNull<GetDashboardDataUseCase>()
                    ?: koin.rootScope.get<GetDashboardDataUseCase>()
            val remoteSettingsRepository = scope.getOrNull<RemoteSettingsRepository>()
                    ?: koin.rootScope.get<RemoteSettingsRepository>()
            return DashboardDataViewModel(context, state, dashboardDataUseCase,
                    remoteSettingsRepository)
        }
    }
}
