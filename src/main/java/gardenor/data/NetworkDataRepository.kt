/*
 * Wraps the parameter, page and company endpoints with a shared cache. Paged reads are cached
 * under keys built from their arguments, and every write clears the cache once it completes or
 * succeeds. Parameters can be deleted in two ways: by parameter ids, or through a
 * company-parameter request.
 */
package gardenor.data

import io.reactivex.Completable
import io.reactivex.Single
import gardenor.api.exception.HttpClientException
import gardenor.api.interfaces.DataApi
import gardenor.api.model.data.Company
import gardenor.api.model.data.CompanyParameterDeleteRequest
import gardenor.api.model.data.NewParameterRequest
import gardenor.api.model.data.Pages
import gardenor.api.model.data.ParameterDeleteRequest
import gardenor.api.model.data.ParameterUpdateRequest
import gardenor.data.DataRepository.Query

internal class NetworkDataRepository(private val api: DataApi, private val cache: Cache<Any, Any>) : DataRepository {
    /**
     * Spreads the varargs into a list and reuses updateParameters, so cache clearing lives in one
     * place.
     */
    override fun updateParameterArray(vararg data: ParameterUpdateRequest) = updateParameters(listOf(*data))

    override fun deleteParameterIds(vararg ids: Long) = api.deleteParameters(ParameterDeleteRequest(*ids)).clearCache()

    override fun pages(companyId: Long, offset: Int, limit: Int, policy: CachePolicy): Single<Pages> {
        // Gives keys such as "company@5:0-20" for company 5, offset 0 and limit 20, so each page
        // of each company gets its own entry.
        return "company@$companyId:$offset-$limit"
            .let { getWithPolicy(cache, it, policy) { api.getPages(companyId, offset, limit) } }
    }

    override fun createParameter(parameter: NewParameterRequest) = api.createParameter(parameter).clearCache()

    override fun updateParameters(data: List<ParameterUpdateRequest>) = api.updateParameters(data).clearCache()

    override fun deleteParameters(ids: Set<Long>) = api.deleteCompanyParameters(CompanyParameterDeleteRequest(ids)).clearCache()

    override fun companies(query: Query, offset: Int, limit: Int, policy: CachePolicy): Single<List<Company>> {
        // The key embeds the query's string form plus offset and limit, so different queries or
        // pages map to different entries whenever their strings differ.
        return "companies:$query:$offset-$limit"
            .let {
                getWithPolicy(cache, it, policy) {
                    // Query.Data runs a search and every other query kind lists companies; both
                    // results are reduced to the response's companies list.
                    when (query) {
                        is Query.Data -> api.searchCompanies(query.value, offset, limit)
                        else -> api.getCompanies(query.value, offset, limit)
                    }.map { it.companies }
                        // A 404 response is treated as an empty result.
                        .onErrorResumeNext {
                            if (it is HttpClientException && it.code == 404) Single.just(
                                emptyList()
                            ) else Single.error(it)
                        }
                }
            }
    }

    private fun <T> Single<T>.clearCache(): Single<T> = doOnSuccess { cache.clear() }

    private fun Completable.clearCache(): Completable = doOnComplete { cache.clear() }
}
