/*
 * Reads the top companies under one constant key, Unit, so every call shares a single cached
 * entry.
 */
package gardenor.data

import gardenor.api.interfaces.CmdbApi
import gardenor.api.model.data.Company

internal class NetworkCmdbRepository(private val api: CmdbApi, private val cache: Cache<Any, List<Company>>) : CmdbRepository {
    override fun getCompanies(policy: CachePolicy) = getWithPolicy(cache, Unit, policy) { api.getTopCompanies() }
}
