/*
 * Shrinks the account header icon and fades the subtitle as the collapsing toolbar scrolls.
 * onOffsetChanged turns each new scroll offset into a fraction from 0 to 1, skipping repeats of
 * the last offset, and updateHeader uses it to resize the icon and its badge, shift the icon's top
 * margin and shrink the subtitle.
 */
package gardenor.ui.password.editor

import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import gardenor.R
import gardenor.widget.CompositeBadgeView

internal class ToolbarHelper(private val fragment: AccountPreviewFragment) {
    private var scrollOffset = 0
    private val largeIconSize: Float =
        fragment.resources.getDimension(R.dimen.badge_large_icon_size)
    private val companionIconSize: Float = fragment.resources
        .getDimension(R.dimen.header_manager_company_icon_size)
    private val minIconSize: Float = fragment.resources
        .getDimension(R.dimen.header_manager_company_min_icon_size)
    private val iconSizeRange: Float = companionIconSize - minIconSize

    fun onOffsetChanged(offset: Int) {
        if (scrollOffset != offset) {
            scrollOffset = offset
            val maxOffset = iconSizeRange
            // With a 40px range, an offset of -20 gives 0.5; anything beyond -40 clamps to 1.
            val diminishingFactor = abs(offset) / maxOffset
            val clampedFactor = max(0f, min(1f, diminishingFactor))
            updateHeader(offset, clampedFactor)
        }
    }

    fun updateHeader(offset: Int, fraction: Float) {
        // Update header icon
        val headerIcon =
            fragment.requireView().findViewById<CompositeBadgeView>(R.id.pwManagerHeaderIcon)

        // Fraction 0 keeps companionIconSize; fraction 1 gives minIconSize.
        val newIconSize = (companionIconSize - iconSizeRange * fraction).toInt()
        with(headerIcon) {
            val layoutParams: ViewGroup.MarginLayoutParams =
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = bottomMargin - offset
                    height = newIconSize
                    width = newIconSize
                }

            val toolbar: CollapsingToolbarLayout =
                fragment.requireView().findViewById(R.id.pwManagerCollapsingToolbar)

            // Set only once, so the collapsed toolbar keeps room for the smallest icon plus its
            // bottom margin counted twice.
            if (toolbar.minimumHeight == 0) {
                toolbar.minimumHeight =
                    (minIconSize + (layoutParams.bottomMargin * 2)).roundToInt()
            }
            setLayoutParams(layoutParams)
            // The badge icon scales with the header icon, reaching largeIconSize at full size.
            badge.iconSize = (newIconSize / companionIconSize * largeIconSize).toInt()
        }

        // Update subtitle
        val subtitle: TextView = fragment.requireView().findViewById(R.id.pwManagerSubtitle)
        // Squared, so fraction 0.5 gives alpha 0.25.
        subtitle.alpha = (1 - fraction).pow(2).coerceIn(.0F, 1f)
        val layoutParams = subtitle.layoutParams
        val title: TextView = fragment.requireView().findViewById(R.id.pwManagerTitle)
        // At fraction 0 the subtitle matches the title's height; it never drops below 1px.
        layoutParams.height = max(1, ((1 - fraction) * title.height).roundToInt())
        subtitle.layoutParams = layoutParams
    }
}
