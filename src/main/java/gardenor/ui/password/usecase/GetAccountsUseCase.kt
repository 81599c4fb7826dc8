/*
 * Fetches accounts through AccountRepository, defaulting to up to 10000 accounts from offset 0
 * with CachePolicy.NETWORK when callers leave out the paging or cache arguments.
 */
package gardenor.ui.password.usecase

import io.reactivex.Single
import gardenor.api.model.data.Account
import gardenor.data.AccountRepository
import gardenor.data.CachePolicy

class GetAccountsUseCase(private val repository: AccountRepository){

    fun getAccounts(offset: Int = 0, limit: Int = 10000, policy: CachePolicy = CachePolicy.NETWORK) : Single<List<Account>> =
            repository.getAccounts(offset, limit, policy)

}
