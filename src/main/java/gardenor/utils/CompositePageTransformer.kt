/*
 * Applies each given ViewPager page transformer in constructor order to the same page and
 * position.
 */
package gardenor.utils

import android.view.View
import androidx.viewpager.widget.ViewPager

class CompositePageTransformer(private vararg val transformers: ViewPager.PageTransformer) : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) =
        transformers.forEach { it.transformPage(view, position) }
}
