/*
 * A FrameLayout that inflates its own reminder layout, shows a formatted message with the assigned
 * name in bold, and forwards clicks on its two buttons to caller-supplied lambdas.
 */
package gardenor.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import gardenor.R
import gardenor.view.getStringFormatted
import gardenor.view.setClickAction

class WidgetReminderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var name: String? = null
        set(value) {
            findViewById<TextView>(R.id.textView).apply {
                // A null name clears the text; otherwise the formatted string is built, styled and
                // frozen into an immutable SpannedString.
                text = value?.let { name ->
                    SpannableStringBuilder().apply {
                        append(
                            this@WidgetReminderView.getStringFormatted(R.string.smartfield_expanded_savecredentials_description, name)
                        )
                        // Bolds only the first occurrence of the name, so if the formatted text
                        // were "Save for Bob" and the name "Bob", the span would cover 9 to 12.
                        val start = indexOf(name)
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            start,
                            start + name.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }.let { builder -> SpannedString(builder) }
                }
            }
            field = value
        }

    init {
        // Inflating here, before any setter runs, lets the setters below find their child views.
        View.inflate(context, R.layout.view_widget_reminder, this)
    }

    fun setOnNegativeButtonClicked(function: () -> Unit) {
        findViewById<Button>(R.id.buttonNegative).setClickAction { function() }
    }

    fun setOnPositiveButtonClicked(function: () -> Unit) {
        findViewById<Button>(R.id.buttonPositive).setClickAction { function() }
    }
}
