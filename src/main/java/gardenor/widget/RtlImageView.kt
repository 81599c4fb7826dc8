/*
 * Mirrors its image for right-to-left layouts by rotating the view half a turn whenever the
 * resolved layout direction changes.
 */
package gardenor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * Rotates the image by 180 degrees when the layout direction is [View.LAYOUT_DIRECTION_RTL].
 */
class RtlImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

  override fun onRtlPropertiesChanged(layoutDirection: Int) {
    super.onRtlPropertiesChanged(layoutDirection)
    // Rotation goes back to 0 for left-to-right, so switching the direction back undoes the turn.
    rotation = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) 180f else 0f
  }
}
