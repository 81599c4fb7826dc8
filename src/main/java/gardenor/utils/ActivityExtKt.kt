/*
 * Activity and Fragment helpers for the window's content view, its secure flag and the light
 * status bar.
 */
package gardenor.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import gardenor.view.setSecureFlag

val Activity.contentView: ViewGroup get() = findViewById<View>(android.R.id.content) as ViewGroup

/**
 * Returns null while the content frame has no child.
 */
fun getContentChild(activity: Activity): View? = activity.contentView.takeIf { it.childCount > 0 }?.getChildAt(0)

fun Activity.setWindowOption(option: Boolean) = window.setSecureFlag(option)

/**
 * requireActivity throws if the fragment is not attached.
 */
fun Fragment.setFragmentLightStatusBar(lightBar: Boolean) = this.requireActivity().setLightStatusBar(lightBar)

/**
 * The extension below compiles to a static method with the same signature, so this one needs its
 * own JVM name.
 */
@JvmName("setLightStatusBarOf")
fun setLightStatusBar(activity: Activity, lightBar: Boolean) = activity.setLightStatusBar(lightBar)

fun Activity.setLightStatusBar(lightBar: Boolean) {
    // The light status bar flag exists from API 23, and every other system UI flag is left
    // unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    with(window.decorView) {
        systemUiVisibility =
            if (lightBar) systemUiVisibility.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            else systemUiVisibility.and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
    }
}
