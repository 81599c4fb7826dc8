package gardenor.widget

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * Rotates the image by 180 degrees when the layout direction is [View.LAYOUT_DIRECTION_RTL].
 */
// The superclass receives a null context.
class RtlImageView protected constructor() : AppCompatImageView(Context::class.java.cast(null)) {

  override fun onRtlPropertiesChanged(layoutDirection: Int) {
    super.onRtlPropertiesChanged(layoutDirection)
    // Resets to 0 for any other direction, so a rotation set elsewhere is overwritten on each
    // direction change.
    rotation = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) 180f else 0f
  }
}
