/*
 * Puts the value under key only if it is neither null nor blank.
 */
@file:JvmName("MapExtKt")

package gardenor.utils

inline fun <K, V> MutableMap<K, V>.putIfNotBlank(key: K, value: CharSequence?) {
    if (value == null || value.isBlank()) return
    put(key, value as V)
}
