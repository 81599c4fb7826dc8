/*
 * State set merged into ErrorImageView's drawable state while error is true.
 */
@file:JvmName("ErrorImageViewKt")

package gardenor.widget

import com.gardenor.common.R

val ImageErrorStateSet: IntArray = intArrayOf(
     R.attr.state_error
)
