/*
 * Runs block, then recycles the TypedArray; a throw skips recycle.
 */
package gardenor.utils

import android.content.res.TypedArray

internal fun TypedArray.useAndRecycle(block: TypedArray.() -> Unit) {
    block()
    recycle()
}
