/*
 * Builds company suggestions from DataRepository companies. Up to max are fetched under the given
 * cache policy, and GetCompanySuggestions merges them with the repository's companies into one
 * entry per name.
 */
package gardenor.ui.common.usecase

import io.reactivex.Single
import gardenor.api.model.data.CompanyInterface
import gardenor.data.CachePolicy
import gardenor.data.DataRepository
import gardenor.data.cacheThenNetwork

class GetDataCompanySuggestions(
    private val getCompanySuggestions: GetCompanySuggestions,
    private val repository: DataRepository
) {
    fun getSuggestions(
        max: Int = 50,
        policy: CachePolicy = cacheThenNetwork
    ): Single<List<CompanyInterface>> {
        return getCompanySuggestions.get(
            repository.companies(max = max, policy = policy)
        )
    }
}
