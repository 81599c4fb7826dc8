/*
 * Turns a cache policy into a deferred Single. Network reads store their result in the cache.
 * Cache reads fail on a miss or on an entry older than maxAge. Composite policies fall back to the
 * second policy only on a cache error or when hasNonNetworkCause holds; other errors pass through.
 */
package gardenor.data

import io.reactivex.Single
import kotlin.time.ExperimentalTime
import gardenor.exception.hasNonNetworkCause

fun compose(first: CachePolicy, second: CachePolicy) =
    CachePolicy.Composite(first, second)

@ExperimentalTime
val cacheThenNetwork = compose(CachePolicy.CACHE(), CachePolicy.NETWORK)

@ExperimentalTime
val networkThenCache = compose(CachePolicy.NETWORK, CachePolicy.CACHE())

@ExperimentalTime
fun <R : V, K, V> getWithPolicy(
    cache: Cache<K, V>,
    key: K,
    policy: CachePolicy,
    function: () -> Single<R>
): Single<R> = Single.defer<R> {
  when (policy) {
    is CachePolicy.NETWORK ->
      function().doOnSuccess { cache.put(key, it) }
    is CachePolicy.CACHE ->
      cache[key]
          .switchIfEmpty(Single.error(CacheMissedException(key.toString())))
          .flatMap {
            if (it.age <= policy.maxAge) {
              Single.just(it.value as R)
            } else {
              Single.error(CacheExpiredException("$key (${it.age})"))
            }
          }
    is CachePolicy.Composite ->
      getWithPolicy(cache, key, policy.first, function)
          .onErrorResumeNext { e -> if (e is CacheException || e.hasNonNetworkCause()) {
            // For example, with cacheThenNetwork, a miss raises CacheMissedException, so the
            // network call runs and refills the cache.
            getWithPolicy(cache, key, policy.second, function)
          } else {
            Single.error(e)
          } }
  }
}
