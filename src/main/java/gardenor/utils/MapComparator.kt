/*
 * Compares two T values by comparing the keys that keyMapper extracts from them.
 */
package gardenor.utils

import java.util.Comparator

class MapComparator<T, S >(private val comparator: Comparator<S>, private val keyMapper: (T) -> S) : Comparator<T> {
	override fun compare(a: T, b: T) = comparator.compare(keyMapper(a), keyMapper(b))
}
