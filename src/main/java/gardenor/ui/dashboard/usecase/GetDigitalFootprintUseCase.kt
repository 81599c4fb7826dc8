/*
 * Returns the repository's interests list unchanged as a Single, presenting it as the digital
 * footprint.
 */
package gardenor.ui.dashboard.usecase

import io.reactivex.Single
import gardenor.api.model.dashboard.Interest
import gardenor.data.DashboardRepository

class GetDigitalFootprintUseCase(
    private val repository: DashboardRepository
) {
    fun getDigitalFootprint(): Single<List<Interest>> = repository.interests()
}
