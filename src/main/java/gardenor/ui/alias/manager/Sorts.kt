/*
 * Builds the comparator for each sort choice in the alias manager.
 */
package gardenor.ui.alias.manager

import gardenor.utils.DateComparator
import gardenor.utils.combine
import gardenor.utils.newMapComparator

internal object Sorts {

    /**
     * Combined with the company-name comparator, which is always ascending whatever the count
     * direction is.
     */
    fun byEmailReceived(ascending: Boolean): Comparator<AliasManagerModel> =
        combine(SortByEmailReceived(ascending), byCompanyName(true))

    /**
     * Combines company name with email, both using the same direction and case mode.
     */
    fun byCompanyName(ascending: Boolean, ignoreCase: Boolean = true): Comparator<AliasManagerModel> =
        combine(SortByCompanyName(ascending, ignoreCase), SortByEmail(ascending, ignoreCase))

    /**
     * Compares only the date, with nothing combined after it.
     */
    fun byCreationDate(ascending: Boolean): Comparator<AliasManagerModel> =
        newMapComparator(DateComparator(ascending)) { it.date }
}
