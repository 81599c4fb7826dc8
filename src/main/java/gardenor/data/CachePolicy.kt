/*
 * Chooses the data source: network, cache within a max age, or two policies tried in order.
 */
package gardenor.data

import kotlin.time.Duration
import kotlin.time.ExperimentalTime

@ExperimentalTime
sealed class CachePolicy {

  object NETWORK : CachePolicy()

  data class CACHE(val maxAge: Duration = Duration.INFINITE) : CachePolicy()

  data class Composite(val first: CachePolicy, val second: CachePolicy) : CachePolicy()
}
