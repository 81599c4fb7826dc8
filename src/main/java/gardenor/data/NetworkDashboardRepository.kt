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
     * Each method uses its own fixed key, and these keys must not collide in the shared cache.
     */
    override fun getDashboardSummary(policy: CachePolicy) = "summary".run { cache.get(this, policy) { api.getSummary() } }

    override fun getInterests(date: Date, policy: CachePolicy) =
        "interests:$date".run { cache.get(this, policy) { classificationApi.fetchInterests(InterestsRequest(date.time / 1000 - 15778800L /* secs in half-year*/)) } }.map { it }

    override fun getDashboard(policy: CachePolicy) =
        "dashboard".run { cache.get(this, policy) { api.getDashboard() } }

    override fun getParameterStats(policy: CachePolicy) =
        "parameters".run { cache.get(this, policy) { api.getLeftStats() } }

    override fun getDashboardAliasSummaries(count: Int, policy: CachePolicy) =
        "alias".run { cache.get(this, policy) { api.getAliasSummaries(count) } }
}
