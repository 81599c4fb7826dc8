/*
 * Supplies a value through get(), with value as a property alias.
 */
package gardenor.utils

interface Provider<out T> {
    fun get(): T

    val value: T
        get() = get()

}
