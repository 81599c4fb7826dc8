@file:JvmName("MapComparatorKt")

package gardenor.utils

import java.util.Comparator

/**
 * Builds a MapComparator that orders T values by the key S under comparator.
 */
fun <T, S> newMapComparator(comparator: Comparator<S>, keyMapper: (T) -> S): MapComparator<T, S> {
	return MapComparator(comparator, keyMapper)
}
