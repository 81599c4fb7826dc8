/*
 * True when the TypedValue holds any of the color integer types.
 */
package gardenor.utils

import android.util.TypedValue

internal fun TypedValue.isColor() = this.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT
