/*
 * Hides the status and navigation bars on one view, by default an activity's decor view, and
 * brings them back briefly on a single tap. Taps reach the lazily built gesture detector through
 * handleTouchEvent. Its tap callback shows the bars and posts hideRunnable on the shared handler,
 * which reapplies the immersive flags after the configured delay. Every flag change first removes
 * any pending hideRunnable, so at most one re-hide is queued.
 */
package gardenor.ui.splash

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import androidx.core.view.GestureDetectorCompat
import kotlin.LazyThreadSafetyMode.NONE

class ImmersiveModeHelper(
    private val context: Context,
    private val view: View,
    private val delayMilliseconds: Long,
    private val sticky: Boolean
) {

    /**
     * Uses the window's decor view, and sticky defaults to true; SplashActivity's
     * ImmersiveModeHelper(this, 1500L) therefore gets sticky mode with a 1.5 s re-hide.
     */
    constructor(activity: Activity, delayMilliseconds: Long, sticky: Boolean = true) : this(
        activity,
        activity.window.decorView,
        delayMilliseconds,
        sticky
    )

    /**
     * Bound to the looper of the constructing thread, so the helper has to be built on a thread
     * that has one, normally the UI thread.
     */
    private val handler = Handler()
    /**
     * Built without synchronization (NONE) on the first touch event, so it must only be used from
     * one thread.
     */
    private val gestureDetector by lazy(NONE) {
        GestureDetectorCompat(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(ev: MotionEvent): Boolean {
                    hideSystemUiDelayed(delayMilliseconds)
                    // Returns false so the tap is not reported as consumed.
                    return false
                }
            }
        )
    }

    /**
     * Uses the constructor's sticky value, not whatever was last passed to applyImmersiveFlags.
     */
    private val hideRunnable = Runnable { applyImmersiveFlags(sticky) }

    fun enterImmersiveMode() {
        applyImmersiveFlags(sticky)
    }

    fun handleTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    fun applyImmersiveFlags(sticky: Boolean) {
        handler.removeCallbacks(hideRunnable)
        val systemUiFlags =
            if (sticky)
                SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            else
                SYSTEM_UI_FLAG_IMMERSIVE

        // The layout flags keep content laid out full screen beneath the bars, so hiding or
        // showing them does not resize it.
        view.systemUiVisibility = SYSTEM_UI_FLAG_HIDE_NAVIGATION
            .or(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
            .or(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            .or(SYSTEM_UI_FLAG_LAYOUT_STABLE)
            .or(systemUiFlags)
    }

    // Shows the system bars and hides them again after the given delay
    fun hideSystemUiDelayed(delayMillis: Long) {
        handler.removeCallbacks(hideRunnable)

        // Drops the hide flags but keeps the same three layout flags as applyImmersiveFlags, so
        // content stays in place while the bars show.
        view.systemUiVisibility =
            SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // A negative delay leaves the bars visible with nothing queued; a delay of zero re-hides
        // them on the next handler message.
        if (delayMillis >= 0) {
            handler.postDelayed(hideRunnable, delayMillis)
        }
    }

}
