/*
 * Extends Provider with set so a value can be both read and replaced.
 */
package gardenor.utils

interface Store<T> : Provider<T> {
    fun set(item: T)

}
