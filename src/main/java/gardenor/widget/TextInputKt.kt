/*
 * Drawable state set with the custom error state, merged while TextInput has an error.
 */
package gardenor.widget

import com.gardenor.common.R

internal val errorStateSet = intArrayOf(R.attr.state_error)
