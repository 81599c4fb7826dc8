/*
 * Word-weight dictionary backed by two array resources, read lazily into a hash map on first use;
 * words not in the table weigh 0.
 */
package gardenor.ml

import android.content.res.Resources

import androidx.annotation.ArrayRes

internal class AndroidMLDictionary(
    resources: Resources,
    @ArrayRes keys: Int,
    @ArrayRes values: Int,
) : MLDictionary {
    private val table by lazy {
        hashMapOf<String, Float>().apply {
            val keys = resources.getStringArray(keys)
            val values = resources.obtainTypedArray(values)
            // Throws IllegalStateException when the key and value arrays differ in length.
            check(keys.size == values.length())
            keys.forEachIndexed { index, key ->
                put(key, values.getFloat(index, 0f))
            }
            // The typed array is recycled once all floats are copied out.
            values.recycle()
        }
    }

    override val intercept by lazy {
        // Throws IllegalArgumentException if the table has no intercept_ entry.
        requireNotNull(table["intercept_"])
    }

    override fun getWeight(word: String) = table[word] ?: 0f
}
