/*
 * State set merged into ErrorTextView's drawable state while error is true.
 */
@file:JvmName("ErrorTextViewKt")

package gardenor.widget

import com.gardenor.common.R

val ErrorStateSet: IntArray = intArrayOf(
     R.attr.state_error
)
