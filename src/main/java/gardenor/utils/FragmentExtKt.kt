package gardenor.utils

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

import gardenor.view.setSoftInputVisible

/**
 * Find a view within this [Fragment]'s [Fragment.requireView]
 */
fun <T : View> Fragment.findView(@IdRes id: Int): T {
    // requireView throws IllegalStateException when the fragment has no view, before onCreateView
    // or after onDestroyView.
    return requireView().findViewById(id)
}

/**
 * Get [Drawable] from current [Context]
 */
fun Fragment.getDrawable(@DrawableRes id: Int): Drawable? {
    // requireContext throws if the fragment is not attached.
    return requireContext().getDrawable(id)
}

fun Fragment.getDrawable2(@DrawableRes id: Int): Drawable? = getDrawable(id)

/**
 * Get theme color from current [Context]
 */
@ColorInt
fun Fragment.getThemeColor(@AttrRes id: Int): Int {
    return getThemeColor(requireContext(), id)
}

/**
 * Get the [View] that currently has focus
 */
fun Fragment.getFocusedView(): View? {
    // This is null when the fragment is detached or nothing has focus.
    return activity?.currentFocus
}

/**
 * Hide the soft input
 */
fun Fragment.hideKeyboard() = getFocusedView()?.setSoftInputVisible(false)

/**
 * Start given [Activity]
 */
fun Fragment.startActivity(activity: Intent) {
    // requireActivity throws if the fragment is not attached.
    requireActivity().startActivitySafely(activity)
}

fun Fragment.startActivitySafely(intent: Intent) = requireActivity().startActivitySafely(intent)
