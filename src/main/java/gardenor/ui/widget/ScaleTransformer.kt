/*
 * Scales and fades each page's icon by how far the page is from the current position.
 */
package gardenor.ui.widget

import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager

internal class ScaleTransformer(private val MAX_SCALE: Float) : ViewPager.PageTransformer {
  override fun transformPage(view: View, position: Float) {
    // With MAX_SCALE 2, position 0 gives 0.5, ±1 gives 0.75, and ±2 or beyond gives 1.
    val scale = Math.abs(position).coerceAtMost(MAX_SCALE) / MAX_SCALE / 2 + .5f
    val iconView = view.findViewById<ImageView>(android.R.id.icon)
    iconView.alpha = scale
    iconView.scaleX = scale
    iconView.scaleY = scale
  }
}
