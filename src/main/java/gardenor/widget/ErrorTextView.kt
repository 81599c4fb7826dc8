/*
 * Text view that exposes error as an extra drawable state, so state-list drawables and colors can
 * react to it.
 */
package gardenor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class ErrorTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    var error: Boolean = false
        set(value) {
            field = value
            // Without this refresh, the new value would not reach drawables until some other state
            // changed.
            refreshDrawableState()
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one spare slot, which the merge then fills with the error state in place.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (error) {
            mergeStates(drawableState, ErrorStateSet)
        }
        return drawableState
    }

    companion object {
        fun mergeStates(baseState: IntArray, extraState: IntArray): IntArray =
            TextView.mergeDrawableStates(baseState, extraState)
    }
}
