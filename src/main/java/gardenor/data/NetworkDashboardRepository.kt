/*
 * Serves dashboard data through one shared cache. Each read is keyed by a fixed string or a string
 * that includes its argument, and is fetched through getWithPolicy.
 */
package gardenor.data

import java.util.Date
import gardenor.api.interfaces.ClassificationApi
import gardenor.api.interfaces.DashboardApi
import gardenor.api.model.dashboard.InterestsRequest

internal class NetworkDashboardRepository(
    private val api: DashboardApi,
    private val classificationApi: ClassificationApi,
    private val cache: Cache<String, Any>
) : DashboardRepository {
    /**
     * Each method uses its own key prefix, and these keys must not collide in the shared cache.
     */
    override fun summary(policy: CachePolicy) = "summary".run { getWithPolicy(cache, this, policy) { api.getSummary() } }

    /**
     * The request time is the date in seconds minus one half-year: a date of 1,000,000,000,000 ms
     * gives 1,000,000,000 − 15,778,800 = 984,221,200. The cache key uses the date's string form.
     */
    override fun interests(date: Date, policy: CachePolicy) =
        "interests:$date".run { getWithPolicy(cache, this, policy) { classificationApi.fetchInterests(InterestsRequest(date.time / 1000 - 15778800L /* secs in half-year*/)) } }.map { it }

    override fun dashboard(policy: CachePolicy) =
        "dashboard".run { getWithPolicy(cache, this, policy) { api.getDashboard() } }

    override fun parameters(policy: CachePolicy) =
        "parameters".run { getWithPolicy(cache, this, policy) { api.getLeftStats() } }

    override fun alias(count: Int, policy: CachePolicy) =
        "alias:$count".run { getWithPolicy(cache, this, policy) { api.getAliasSummaries(count) } }
}
