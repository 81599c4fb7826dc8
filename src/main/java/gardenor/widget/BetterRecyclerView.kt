/*
 * RecyclerView that can cap its measured height using android:maxHeight from XML.
 */
package gardenor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.gardenor.common.R
import gardenor.utils.useAndRecycle

class BetterRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /**
     * Pixels; zero or less means there is no cap.
     */
    private var maxHeight: Int = 0

    init {
        applyAttributes(context, attrs)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(
            widthSpec,
            when {
                // Replaces the parent's height spec entirely: with maxHeight 300, the list is
                // measured AT_MOST 300 px, so it grows with its content and scrolls beyond that.
                maxHeight > 0 -> MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                else -> heightSpec
            }
        )
    }

    @SuppressLint("Recycle")
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val attrArray = context.obtainStyledAttributes(attrs, R.styleable.BetterRecyclerView)

        attrArray.useAndRecycle {
            // A match_parent or wrap_content value comes back negative, so it leaves the cap off.
            maxHeight = attrArray.getLayoutDimension(
                R.styleable.BetterRecyclerView_android_maxHeight,
                0
            )
        }
    }
}
