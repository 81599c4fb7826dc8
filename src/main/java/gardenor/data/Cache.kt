/*
 * Declares an asynchronous key-value cache whose entries carry a creation mark, so callers can
 * judge their age.
 */
package gardenor.data

import io.reactivex.Maybe
import io.reactivex.Single
import kotlin.time.TimeMark

interface Cache<K, V> {

  operator fun get(key: K): Maybe<Entry<V>>

  fun put(key: K, value: V)

  fun load(key: K, loader: (K) -> Single<V>): Single<Entry<V>>

  fun clear()

  data class Entry<V>(val value: V, val created: TimeMark) {
    // Measured from the creation mark, so the age grows on each read.
    val age get() = created.elapsedNow()
  }
}
