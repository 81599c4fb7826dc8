/*
 * Converts density-independent pixels to pixels with these resources' display metrics.
 */
package gardenor.utils

import android.content.res.Resources
import android.util.TypedValue

fun Resources.dpToPx(dp: Int): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics)
}
