/*
 * Tints each ViewPager page's icon by blending from startColor toward endColor as the page moves
 * away from the centre.
 */
package gardenor.ui.widget

import android.view.View
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import androidx.viewpager.widget.ViewPager
import gardenor.widget.setImageTintColor
import kotlin.math.abs

private class TintTransformer : ViewPager.PageTransformer {

    private lateinit var evaluator: androidx.vectordrawable.graphics.drawable.ArgbEvaluator
    private var distanceLimit = 0f
    private var startColor = 0
    private var endColor = 0

    override fun transformPage(page: View, position: Float) {
        // The absolute position is capped at distanceLimit and scaled to 0..1. With a limit of 2,
        // a page at -1 gets 0.5, and any page at 2 or beyond gets endColor.
        val parameter = abs(position).coerceAtMost(distanceLimit) / distanceLimit
        val color = evaluator.evaluate(parameter, startColor, endColor) as Int
        page.findViewById<ImageView>(android.R.id.icon).setImageTintColor(color)
    }
}
