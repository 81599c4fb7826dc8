/*
 * Reduces the repository's parameters response to its count alone, emitted as a Single Int.
 */
package gardenor.ui.dashboard.usecase

import io.reactivex.Single
import gardenor.data.DashboardRepository

class GetDataCountUseCase(
    private val repository: DashboardRepository
) {

    fun getDataCount(): Single<Int> = repository.parameters().map { it.count }
}
