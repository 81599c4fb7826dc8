/*
 * Compares dates oldest first when ascending, otherwise newest first, by swapping the arguments.
 */
package gardenor.utils

import java.util.Comparator
import java.util.Date

class DateComparator(private val ascending: Boolean) : Comparator<Date> {
    override fun compare(date: Date, date1: Date): Int {
        return if (ascending) date.compareTo(date1) else date1.compareTo(date)
    }
}
