/*
 * Clips a frame layout and its children to a rounded rectangle. The radius comes from the corners
 * attribute or the radius property. Both routes rebuild one shared Path, which is also rebuilt
 * whenever the size changes. The draw and dispatchDraw overrides clip to that path only while the
 * radius is positive.
 */
package gardenor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.Px
import com.gardenor.common.R

open class RoundCornerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    @Px
    var radius: Int = 0
        set(value) {
            // The path is rebuilt with the current size. Before the first layout the width and
            // height are 0, so onSizeChanged rebuilds it later with the real bounds.
            updateClipPath(width, height, value)
            field = value
        }

    private val clipPath = Path()

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerFrameLayout)
        radius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerFrameLayout_corners, 0)
        typedArray.recycle()
    }

    /**
     * Covers the full bounds with equal x and y corner radii. For example, a 100x40 view with
     * radius 8 is clipped to a 100x40 rectangle whose corners are rounded by 8px.
     */
    private fun updateClipPath(width: Int, height: Int, @Px radius: Int) = clipPath.run {
        reset()
        addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // A radius of 0 or less skips the save and clip and draws unchanged.
        if (radius > 0) {
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.dispatchDraw(canvas)
        }
    }

    /**
     * Clipping here as well covers the view's own background, which draw paints before
     * dispatchDraw runs.
     */
    override fun draw(canvas: Canvas) {
        if (radius > 0) {
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.draw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.draw(canvas)
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        updateClipPath(width, height, radius)
    }
}
