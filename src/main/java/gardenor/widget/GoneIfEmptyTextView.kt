/*
 * Text view that sets itself gone while its text is null or empty and shows itself otherwise.
 */
package gardenor.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import gardenor.view.gone
import gardenor.view.show

class GoneIfEmptyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        // Applies the rule once construction is complete.
        updateVisibility()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // TextView's other setText overloads end up here, so every text change rechecks
        // visibility.
        super.setText(text, type)
        updateVisibility()
    }

    private fun updateVisibility() {
        when {
            text.isNullOrEmpty() -> gone()
            else -> show()
        }
    }
}
