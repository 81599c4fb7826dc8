/*
 * Hands out the repository's dashboard summary request as a Single, passing it through without any
 * transformation.
 */
package gardenor.ui.dashboard.usecase

import io.reactivex.Single
import gardenor.api.model.dashboard.DashboardSummary
import gardenor.data.DashboardRepository

class GetDashboardSummaryUseCase(
    private val repository: DashboardRepository
) {
    fun getDashboardSummary(): Single<DashboardSummary> = repository.summary()
}
