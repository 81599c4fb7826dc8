/*
 * Lazily yields each JSONArray element cast to T, throwing ClassCastException on mismatch.
 */
@file:JvmName("JsonExtKt")

package gardenor.utils

import org.json.JSONArray

inline fun <reified T> JSONArray.asSequence() : Sequence<T> = sequence {
    for (i in 0 until length()) {
        yield(get(i) as T)
    }
}
