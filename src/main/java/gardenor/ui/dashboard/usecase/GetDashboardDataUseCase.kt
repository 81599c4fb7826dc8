/*
 * Passes the repository's dashboard request through unchanged as a Single, adding no mapping or
 * caching.
 */
package gardenor.ui.dashboard.usecase

import io.reactivex.Single
import gardenor.api.model.dashboard.Dashboard
import gardenor.data.DashboardRepository

class GetDashboardDataUseCase(
    private val repository: DashboardRepository
) {
    fun getDashboard(): Single<Dashboard> = repository.dashboard()
}
