/*
 * Orders alias manager models by company name, comparing the names as strings in the given
 * direction and case mode.
 */
package gardenor.ui.alias.manager

import gardenor.text.StringComparator
import gardenor.utils.MapComparator

internal class SortByCompanyName(ascending: Boolean, ignoreCase: Boolean) : Comparator<AliasManagerModel> {
    private val comparator = MapComparator<AliasManagerModel, String>(StringComparator(ascending, ignoreCase)) { it.company.name }

    override fun compare(o1: AliasManagerModel, o2: AliasManagerModel) = comparator.compare(o1, o2)
}
