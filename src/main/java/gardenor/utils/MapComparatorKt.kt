@file:JvmName("MapComparatorKt")

package gardenor.utils

import java.util.Comparator

/**
 * Builds a MapComparator that orders T values by the key S under this comparator.
 */
inline fun<reified T, reified S> (Comparator<S>).newMapComparator(noinline keyMapper: (T) -> S): MapComparator<T, S> {
	return MapComparator(this, keyMapper)
}
