/*
 * Builds company suggestions from saved accounts. Up to max accounts are fetched under the given
 * cache policy, and each is reduced to its company. That list is then handed to
 * GetCompanySuggestions, which merges it with the known companies.
 */
package gardenor.ui.common.usecase

import io.reactivex.Single
import gardenor.api.model.data.CompanyInterface
import gardenor.data.CachePolicy
import gardenor.data.cacheThenNetwork
import gardenor.ui.password.usecase.GetAccountsUseCase

class GetAccountCompanySuggestions(
    private val getCompanySuggestions: GetCompanySuggestions,
    private val getAccounts: GetAccountsUseCase
) {
    fun get(
        max: Int = 50,
        policy: CachePolicy = cacheThenNetwork
    ): Single<List<CompanyInterface>> {
        return getCompanySuggestions.get(
            getAccounts.getAccounts(limit = max, policy = policy)
                .flattenAsObservable { it }
                .map { it.company }
                .toList()
        )
    }
}
