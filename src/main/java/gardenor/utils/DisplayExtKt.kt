/*
 * Reads display metrics, converts dp to pixels and attaches views to a WindowManager as overlay
 * windows. createLayoutParams builds the default parameters: wrap-content size, not focusable and
 * translucent, with the overlay window type chosen by SDK level. addView then lets a caller adjust
 * those parameters through a builder lambda before the view is added.
 */
package gardenor.utils

import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import kotlin.math.roundToInt

/**
 * Access this [Display] as [DisplayMetrics]
 */
fun Display.getDisplayMetrics(): DisplayMetrics {
    val metrics = DisplayMetrics()
    getMetrics(metrics)
    return metrics
}

/**
 * Convert dp to pixel
 */
fun DisplayMetrics.dpToPx(dp: Int) = (dp * density).roundToInt()

/**
 * Adds [view] to this [WindowManager] with custom [WindowManager.LayoutParams]
 */
fun WindowManager.addView(
        view: View,
        layoutParams: WindowManager.LayoutParams = createLayoutParams(this),
        layoutBuilder: WindowManager.LayoutParams.() -> Unit = {}) {
    // The builder runs before the view is added, so its changes to the parameters take effect.
    // Without an explicit argument, fresh default parameters are built for each call.
    layoutParams.layoutBuilder()
    addView(view, layoutParams)
}

/**
 * Returns a default [WindowManager.LayoutParams] for the windowManager
 */
fun createLayoutParams(
        windowManager: WindowManager,
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        type: Int = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            }
            else -> @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        },
        flags: Int = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        format: Int = PixelFormat.TRANSLUCENT): WindowManager.LayoutParams {
    return WindowManager.LayoutParams(width, height, type, flags, format)
}
