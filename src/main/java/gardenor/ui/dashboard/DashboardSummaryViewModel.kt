/*
 * Fetches the dashboard summary each time refresh() is called and stores the result in
 * DashboardSummaryState. Refresh events pass through a 500 ms throttle and then reach the use
 * case, which retries through retryOnNetwork. The result is materialized, so a failure does not
 * end the stream. The reducer keeps an existing successful summary while a later refresh is
 * loading or failing.
 */
package gardenor.ui.dashboard

import android.app.Application
import android.content.Context
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.subjects.PublishSubject
import gardenor.di.Injectable
import gardenor.ui.MvRxViewModel
import gardenor.ui.dashboard.usecase.GetDashboardSummaryUseCase
import gardenor.utils.rx.retryOnNetwork
import java.util.concurrent.TimeUnit

class DashboardSummaryViewModel(
        private val context: Context,
        initialState: DashboardSummaryState,
        private val dashboardSummaryUseCase: GetDashboardSummaryUseCase) :
        MvRxViewModel<DashboardSummaryState>(initialState) {

    private val refreshSubject = PublishSubject.create<Unit>()

    init {
        val refreshDashboardSummary = refreshSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .flatMapSingle { _ ->
                    dashboardSummaryUseCase
                            .getDashboardSummary()
                            .retryOnNetwork(context)
                            .materialize()
                }

        executeDematerialize(refreshDashboardSummary) { async ->
            // If refresh is successful update data as well.
            if (async !is Success && summary is Success) {
                copy(refresh = async)
            } else {
                copy(summary = async, refresh = async)
            }
        }
    }

    fun refresh() {
        refreshSubject.onNext(Unit)
    }

    companion object :
            MvRxViewModelFactory<DashboardSummaryViewModel, DashboardSummaryState>, Injectable {

        override fun create(viewModelContext: ViewModelContext,
                            state: DashboardSummaryState): DashboardSummaryViewModel? {
            // Looks up each dependency in scope first, and falls back to koin.rootScope when scope
            // has none.
            val context = scope.getOrNull<Application>() ?: koin.rootScope.get<Application>()
            val dashboardSummaryUseCase = scope.getOrNull<GetDashboardSummaryUseCase>()
                    ?: koin.rootScope.get<GetDashboardSummaryUseCase>()
            return DashboardSummaryViewModel(context, state, dashboardSummaryUseCase)
        }
    }
}
