/*
 * Chains two comparators: the second decides only when the first returns 0.
 */
package gardenor.utils

import java.util.Comparator

class CompositeComparator<T>(private val first: Comparator<T>, private val second: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T) = first.compare(o1, o2).let {
        if (it == 0) second.compare(o1, o2) else it
    }
}
