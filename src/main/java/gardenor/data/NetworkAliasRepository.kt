/*
 * Wraps the alias endpoints of the API as a repository with a shared cache. Reads go through
 * getWithPolicy under string keys. Every write clears the cache: Completable writes clear it when
 * they complete, and alias creation clears it on success. After any change, later reads cannot be
 * served from entries cached before it.
 */
package gardenor.data

import android.net.Uri
import io.reactivex.Completable
import io.reactivex.Single
import gardenor.api.exception.HttpClientException
import gardenor.api.interfaces.AliasApi
import gardenor.api.model.data.AliasDeleteRequest
import gardenor.api.model.data.AliasLinkedRequest
import gardenor.api.model.data.AliasStatusUpdateRequest
import gardenor.api.model.data.AliasUpdateRequest
import gardenor.api.model.data.BigAlias
import gardenor.api.model.data.CompanyAliases
import gardenor.api.model.data.LinkedAlias
import gardenor.api.model.data.NewAlias
import gardenor.api.model.data.NewAliasRequest
import gardenor.api.model.data.SenderUpdateRequest

internal class NetworkAliasRepository(private val api: AliasApi, private val cache: Cache<Any, Any>) : AliasRepository {
    override fun updateAliasStatus(request: AliasStatusUpdateRequest) = api.updateAliasStatus(request).clearCache()

    override fun updateSender(request: SenderUpdateRequest) = api.updateSenderStatus(request).clearCache()

    override fun updateAlias(id: Long, request: AliasUpdateRequest) = api.updateAlias(id, request).clearCache()

    override fun deleteAliases(ids: Set<Long>) = api.deleteAliases(AliasDeleteRequest(ids)).clearCache()

    /**
     * The key holds both offset and limit, so each page is cached apart; offset 20 with limit 10
     * gives the key "all:20-10".
     */
    override fun getCompanyAliases(offset: Int, limit: Int, policy: CachePolicy) =
        getWithPolicy(cache, "all:$offset-$limit", policy) {
            api.getCompanyAliases(offset, limit).onErrorResumeNext {
                // A 404 becomes an empty list, so a missing result reads as no aliases, while any
                // other error is passed on unchanged.
                if (it is HttpClientException && it.code == 404) Single.just(emptyList<CompanyAliases>()) else Single.error(it)
            }
        }

    override fun createAlias(name: String, uri: Uri?): Single<NewAlias> {
        // Drops the query part of the URI but keeps its scheme, host and path; a null URI stays
        // null and is sent as null.
        val processed = uri?.buildUpon()?.clearQuery()?.build()
        return NewAliasRequest(name, processed).run(this::postAlias)
    }

    override fun getLinkedAliases(parameterIds: Set<Long>): Single<List<LinkedAlias>> {
        // Removes linked aliases whose count is zero or below and keeps the rest in their original
        // order.
        return api.getLinkedAliases(AliasLinkedRequest(parameterIds))
            .flattenAsObservable { it }
            .filter { it.count > 0 }
            .toList()
    }

    override fun getBigAlias(id: Long): Single<BigAlias> {
        return api.getAlias(id)
    }

    private fun postAlias(request: NewAliasRequest) = api.createAlias(request).doOnSuccess { cache.clear() }

    // Helper functions
    private fun Completable.clearCache() = doOnComplete { cache.clear() }
}
