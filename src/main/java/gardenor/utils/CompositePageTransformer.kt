package gardenor.utils

import android.view.View
import androidx.viewpager.widget.ViewPager

class CompositePageTransformer(vararg transformers: ViewPager.PageTransformer) : ViewPager.PageTransformer {
    private lateinit var transformers: Array<ViewPager.PageTransformer>

    init {
        this.transformers = arrayOf(*transformers)
    }

    /**
     * Every transformer runs on the same page in array order, so later ones win on shared
     * properties.
     */
    override fun transformPage(view: View, position: Float) =
        transformers.forEach { it.transformPage(view, position) }
}
