/*
 * Declares account operations that return RxJava results. Paged and per-company reads take a cache
 * policy, while the update, delete and create calls take no policy.
 */
package gardenor.data

import io.reactivex.Completable
import io.reactivex.Single
import gardenor.api.model.data.Account
import gardenor.api.model.data.AccountUpdateRequest
import gardenor.api.model.data.Accounts
import gardenor.api.model.data.NewAccountRequest

interface AccountRepository {

  fun getAccounts(
      offset: Int, limit: Int, policy: CachePolicy): Single<List<Account>>

  /**
   * With the defaults, this loads up to 10000 rows from offset 0 over the network.
   */
  fun forCompany(
      company: String,
      sort: Sort,
      offset: Int = 0,
      limit: Int = 10000,
      policy: CachePolicy = CachePolicy.NETWORK
  ): Single<Accounts>

  fun updateAccount(id: Long, request: AccountUpdateRequest): Single<Account>

  fun deleteAccount(id: Long): Completable

  fun deleteAccounts(ids: Set<Long>): Completable

  fun createAccount(request: NewAccountRequest): Single<Account>

  /**
   * Sort order for per-company account lists.
   */
  enum class Sort {
    NONE,
    MOST_USED
  }
}
