/*
 * Adds FLAG_SECURE to the window when secure is true, and clears it otherwise.
 */
package gardenor.view

import android.view.Window
import android.view.WindowManager

fun Window.setSecureFlag(secure: Boolean) = if (secure) {
    addFlags(WindowManager.LayoutParams.FLAG_SECURE)
} else {
    clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
}
