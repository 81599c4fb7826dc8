/*
 * Declares a fetch of the company list under a cache policy.
 */
package gardenor.data

import io.reactivex.Single
import gardenor.api.model.data.Company

interface CmdbRepository {
    fun getCompanies(policy: CachePolicy): Single<List<Company>>
}
