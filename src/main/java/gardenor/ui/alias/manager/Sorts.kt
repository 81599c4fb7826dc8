package gardenor.ui.alias.manager

import gardenor.utils.DateComparator
import gardenor.utils.CompositeComparator
import gardenor.utils.MapComparator

internal object Sorts {

    fun byEmailReceived(ascending: Boolean): Comparator<AliasManagerModel> =
        CompositeComparator(SortByEmailReceived(ascending), byCompanyName(true))

    fun byCompanyName(ascending: Boolean, ignoreCase: Boolean = true): Comparator<AliasManagerModel> =
        CompositeComparator(SortByCompanyName(ascending, ignoreCase), SortByEmail(ascending, ignoreCase))

    fun byCreationDate(ascending: Boolean): Comparator<AliasManagerModel> =
        MapComparator<AliasManagerModel, java.util.Date>(DateComparator(ascending)) { it.date }
}
