/*
 * Orders alias manager models by received count, compared as integers in the given direction.
 */
package gardenor.ui.alias.manager

import gardenor.utils.IntComparator
import gardenor.utils.MapComparator

internal class SortByEmailReceived(ascending: Boolean) : Comparator<AliasManagerModel> {
    private val comparator = MapComparator<AliasManagerModel, Int>(IntComparator(ascending)) { it.received }

    override fun compare(o1: AliasManagerModel, o2: AliasManagerModel) = comparator.compare(o1, o2)
}
