/*
 * In-memory Cache that stamps each stored value with a mark from the given TimeSource. Every map
 * access is synchronized on lock, which defaults to the map itself.
 */
package gardenor.data

import io.reactivex.Maybe
import io.reactivex.Single
import kotlin.time.TimeSource

internal class MemoryCache<K, V>(
        private val entries: MutableMap<K, Cache.Entry<V>> = HashMap(),
        private val lock: Any = entries,
        private val clock: TimeSource = TimeSource.Monotonic) :
        Cache<K, V> {

    override fun clear() = synchronized(lock) { entries.clear() }

    override operator fun get(key: K): Maybe<Cache.Entry<V>> =
            synchronized(lock) {
                entries[key]?.let { Maybe.just(it) } ?: Maybe.empty()
            }

    /**
     * Deferred so that each subscription checks the map afresh. The factory is called every time,
     * but its Single is only subscribed on a miss, and the new entry is stored on success. Two
     * overlapping misses for one key both run it.
     */
    override fun load(key: K, factory: (K) -> Single<V>): Single<Cache.Entry<V>> = Single.defer {
        val created = factory(key)
                .map { data -> Cache.Entry(data, clock.markNow()) }
                .doOnSuccess { entry -> storeEntry(key, entry) }
        get(key).switchIfEmpty(created)
    }

    override fun put(key: K, value: V) = storeEntry(key, Cache.Entry(value, clock.markNow()))

    private fun storeEntry(key: K, entry: Cache.Entry<V>) {
        synchronized(lock) {
            entries[key] = entry
        }
    }

}
