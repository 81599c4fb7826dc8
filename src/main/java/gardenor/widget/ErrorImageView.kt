/*
 * Image view that adds a custom error state to its drawable state, so state-list drawables can
 * style the error case.
 */
package gardenor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class ErrorImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    var error: Boolean = false
        set(value) {
            field = value
            refreshDrawableState()
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for the merged error state.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (error) {
            // mergeDrawableStates writes into drawableState in place, so its return value is not
            // needed.
            mergeStates(drawableState, ImageErrorStateSet)
        }
        return drawableState
    }

    companion object {
        fun mergeStates(baseState: IntArray, extraState: IntArray): IntArray =
            ImageView.mergeDrawableStates(baseState, extraState)
    }
}
