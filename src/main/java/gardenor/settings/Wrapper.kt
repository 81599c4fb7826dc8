/*
 * Holds one value, possibly null, with data-class equals, hashCode and copy.
 */
package gardenor.settings

internal data class Wrapper<T>(val wrapped: T)
