/*
 * Installs a DebouncedOnClickListener that forwards only debounced clicks to action and casts the
 * view back to its own type T.
 */
@file:JvmName("DebouncedOnClickListenerKt")

package gardenor.widget

import android.view.View

inline fun <reified T : View> T.setOnDebouncedClickListener(
    minIntervalMillis: Long = 1000,
    crossinline action: (v: T) -> Unit
) = object : DebouncedOnClickListener(minIntervalMillis) {
    override fun onDebouncedClick(v: View) {
        action(v as T)
    }
}.let { setOnClickListener(it) }
