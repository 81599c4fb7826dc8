/*
 * Two Context helpers: one resolves a color resource, and the other loads a drawable, mutates it
 * so tinting leaves shared copies untouched, then tints it with a theme attribute's color.
 */
package gardenor.drawable

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import gardenor.utils.getThemeColor

fun Context.resolveColor(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

fun Context.getTintedDrawable(@DrawableRes drawableRes: Int, @AttrRes attrRes: Int): Drawable? = getDrawable(drawableRes)?.mutate()?.apply { setTint(getThemeColor(attrRes)) }
