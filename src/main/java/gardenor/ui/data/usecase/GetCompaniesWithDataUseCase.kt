/*
 * Fetches companies with an empty query; by default it reads up to 1000 entries from offset 0
 * using the network cache policy.
 */
package gardenor.ui.data.usecase

import io.reactivex.Single

import gardenor.api.model.data.Company
import gardenor.data.CachePolicy
import gardenor.data.DataRepository

class GetCompaniesWithDataUseCase(private val repository: DataRepository) {
    fun getCompanies(
        offset: Int = 0,
        limit: Int = 1000,
        policy: CachePolicy = CachePolicy.NETWORK
    ): Single<List<Company>> = repository.companies(
        DataRepository.Query.EMPTY,
        offset,
        limit,
        policy
    )
}
