/*
 * Pairs a list of items with an integer offset for paging.
 */
package gardenor.utils

data class Page<T>(val data: List<T>, val offset: Int)
