/*
 * Builds company suggestions from company aliases. Up to max aliases come from AliasRepository
 * under the given cache policy, and GetCompanySuggestions merges them with the repository's
 * companies.
 */
package gardenor.ui.common.usecase

import io.reactivex.Single
import gardenor.api.model.data.CompanyInterface
import gardenor.data.AliasRepository
import gardenor.data.CachePolicy
import gardenor.data.cacheThenNetwork

class GetAliasCompanySuggestions(
    private val getCompanySuggestions: GetCompanySuggestions,
    private val repository: AliasRepository
) {
    fun getSuggestions(
        max: Int = 50,
        policy: CachePolicy = cacheThenNetwork
    ): Single<List<CompanyInterface>> {
        return getCompanySuggestions.get(
            repository.getCompanyAliases(0, max, policy)
        )
    }
}
