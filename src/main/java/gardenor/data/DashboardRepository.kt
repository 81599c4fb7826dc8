/*
 * Declares dashboard reads, each returning a Single and taking a cache policy that defaults to
 * network.
 */
package gardenor.data

import io.reactivex.Single
import java.util.Date
import gardenor.api.model.dashboard.Dashboard
import gardenor.api.model.dashboard.DashboardAliasSummary
import gardenor.api.model.dashboard.DashboardSummary
import gardenor.api.model.dashboard.Interest
import gardenor.api.model.dashboard.ParameterStats

interface DashboardRepository {
  fun parameters(policy: CachePolicy = CachePolicy.NETWORK): Single<ParameterStats>

  /**
   * startAt defaults to the current time, evaluated anew at each call.
   */
  fun interests(
      startAt: Date = Date(),
      policy: CachePolicy = CachePolicy.NETWORK
  ): Single<List<Interest>>

  fun summary(policy: CachePolicy = CachePolicy.NETWORK): Single<DashboardSummary>

  fun dashboard(policy: CachePolicy = CachePolicy.NETWORK): Single<Dashboard>

  /**
   * limit has no default, so callers must choose how many alias summaries to load.
   */
  fun alias(
      limit: Int, policy: CachePolicy = CachePolicy.NETWORK
  ): Single<List<DashboardAliasSummary>>
}
