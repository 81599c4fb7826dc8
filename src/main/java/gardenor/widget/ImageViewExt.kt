/*
 * Small ImageView helpers: set an image and hide the view when there is none, and set or clear the
 * image tint from a color value or a color resource.
 */
package gardenor.widget

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import gardenor.utils.getColorStateListCompat as colorStateListCompat

fun ImageView.setImageResourceOrHide(@DrawableRes resId: Int) {
    setImageResource(resId)
    visibility = if (resId == 0) View.GONE else View.VISIBLE
}

fun ImageView.setImageTintColor(@ColorInt color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

fun ImageView.setImageTintColorRes(@ColorRes colorRes: Int) {
    // Resource id 0 clears the tint by assigning null.
    imageTintList = takeIf { colorRes != 0 }?.let { context.colorStateListCompat(colorRes) }
}
