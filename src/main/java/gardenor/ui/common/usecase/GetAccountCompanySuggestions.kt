package gardenor.ui.common.usecase

import io.reactivex.Single
import gardenor.api.model.data.CompanyInterface
import gardenor.data.CachePolicy
import gardenor.data.getCacheThenNetwork
import gardenor.ui.password.usecase.GetAccountsUseCase

class GetAccountCompanySuggestions(
    private val getCompanySuggestions: GetCompanySuggestions,
    private val getAccounts: GetAccountsUseCase
) {
    fun get(
        max: Int = 50,
        policy: CachePolicy = getCacheThenNetwork()
    ): Single<List<CompanyInterface>> {
        // Only each account's company is passed on; GetCompanySuggestions merges these by name
        // with the catalogue companies.
        return getCompanySuggestions.get(
            getAccounts.get(max = max, policy = policy)
                .flattenAsObservable { it }
                .map { it.company }
                .toList()
        )
    }
}
