/*
 * Adds a scroll-intercept check and a scroll-end notice to the platform gesture callbacks.
 */
package gardenor.view

import android.view.MotionEvent

interface GestureListener : android.view.GestureDetector.OnGestureListener {
    fun onScrollEnd(event: MotionEvent)

    fun onInterceptScroll(event: MotionEvent): Boolean
}
