/*
 * Account repository backed by AccountApi. Each write calls the API and clears the whole shared
 * cache on success. Each read passes getWithPolicy a key built from its arguments plus the API
 * call to make. A 409 on creation becomes DuplicateAccountException, and a 404 when listing all
 * accounts becomes an empty list.
 */
package gardenor.data

import com.google.gson.annotations.SerializedName
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import gardenor.api.exception.HttpClientException
import gardenor.api.interfaces.AccountApi
import gardenor.api.model.data.Account
import gardenor.api.model.data.AccountDeleteRequest
import gardenor.api.model.data.AccountUpdateRequest
import gardenor.api.model.data.Accounts
import gardenor.api.model.data.NewAccountRequest
import gardenor.data.AccountRepository.Sort

internal class NetworkAccountRepository(private val api: AccountApi,
                                        private val cache: Cache<Any, Any>)
    : AccountRepository {

    override fun createAccount(request: NewAccountRequest): Single<Account> {
        return api.createAccount(request)
                .doOnSuccess { cache.clear() }
                .onErrorResumeNext { error ->
                    if (error is HttpClientException && error.code == 409) {
                        // The 409 body must carry the existing account under an "account" field.
                        // If parsing yields null, the !! throws a NullPointerException.
                        val account = error.parseErrorBody(AccountWrapper::class.java)!!.account
                        Single.error(DuplicateAccountException(account))
                    } else Single.error(error)
                }
    }

    override fun updateAccount(id: Long, request: AccountUpdateRequest): Single<Account> {
        return api.updateAccount(id, request)
                .doOnSuccess { cache.clear() }
    }

    override fun deleteAccount(id: Long): Completable {
        return api.deleteAccount(id)
                .doOnComplete { cache.clear() }
    }

    override fun deleteAccounts(ids: Set<Long>): Completable {
        return api.deleteAccounts(AccountDeleteRequest(ids))
                .doOnComplete { cache.clear() }

    }

    override fun getAccounts(offset: Int, max: Int, policy: CachePolicy): Single<List<Account>> {
        // For example, offset 0 and max 50 give the key "all:0-50".
        return getWithPolicy(cache, "all:$offset-$max", policy) {
            // Each value of the response's accounts map is a collection, and all of them are
            // appended in iteration order to one list. The later map only widens ArrayList to
            // List.
            api.getAllAccounts(offset, max)
                    .flatMapObservable { response -> Observable.fromIterable(response.accounts.values) }
                    .collect({ arrayListOf<Account>() }, { list, items -> list.addAll(items) })
                    .map<List<Account>> { it }
                    .onErrorResumeNext { error: Throwable ->
                        if (error is HttpClientException && error.code == 404) Single.just(emptyList())
                        else Single.error(error)
                    }
        }
    }

    override fun forCompany(company: String, sort: Sort, offset: Int,
                            max: Int, policy: CachePolicy): Single<Accounts> {
        // The key includes the sort's string form, so each sort and page range is cached
        // separately.
        return getWithPolicy(cache, "$company/$sort:$offset-$max", policy) {
            // Only MOST_USED calls retrieveCompanyAccounts. Every other sort uses
            // getCompanyAccounts, and neither call receives the sort.
            when (sort) {
                Sort.MOST_USED ->
                    api.retrieveCompanyAccounts(company, offset, max)
                else ->
                    api.getCompanyAccounts(company, offset, max)
            }
        }
    }

    /**
     * Gson target for the 409 error body; account is filled by reflection from the "account"
     * field.
     */
    internal class AccountWrapper {
        @SerializedName("account")
        lateinit var account: Account
    }
}
