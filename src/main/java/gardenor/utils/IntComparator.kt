package gardenor.utils

import java.util.Comparator

/**
 * Compares two [Int] values
 * @param ascending if it should be compared in ascending order
 */
class IntComparator(
        private val ascending: Boolean
) : Comparator<Int> {

    override fun compare(o1: Int, o2: Int): Int {
        return when (ascending) {
            // Descending swaps the operands, so it is the exact reverse of ascending.
            true -> o1.compareTo(o2)
            else -> o2.compareTo(o1)
        }
    }

}
