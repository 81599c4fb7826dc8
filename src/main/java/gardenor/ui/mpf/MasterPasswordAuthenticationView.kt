/*
 * Hosts the segments of the master password flow as a SegmentView; its only added behavior is a
 * background taken from the theme's colorSurface900 attribute at construction.
 */
package gardenor.ui.mpf

import android.content.Context
import android.util.AttributeSet
import kotlin.jvm.JvmOverloads
import gardenor.R
import gardenor.di.Injectable
import gardenor.view.getThemeAttribute
import gardenor.widget.SegmentView

/**
 * Specialized [SegmentView] for master password authentication.
 */
class MasterPasswordAuthenticationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    SegmentView(context, attrs), Injectable {
    init {
        setBackgroundColor(getThemeAttribute(R.attr.colorSurface900))
    }
}
