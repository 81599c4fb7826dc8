/*
 * Settings row whose trailing widget is an ErrorImageView; its drawable and tint come from the
 * ActionSettingsView attributes, read after the base class has inflated the layout.
 */
package gardenor.ui.settings

import android.content.Context
import android.util.AttributeSet
import gardenor.R
import gardenor.widget.ErrorImageView

class ActionSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbstractSettingsView<ErrorImageView>(
    context,
    R.layout.settings_view_action,
    attrs
) {

    /**
     * Runs after the base init block, so widget already resolves to the inflated view.
     */
    init {
        // Attribute indices of R.styleable.ActionSettingsView
        context.obtainStyledAttributes(attrs, R.styleable.ActionSettingsView).apply {
            widget.setImageDrawable(getDrawable(0))
            widget.imageTintList = getColorStateList(1)

            recycle()
        }
    }
}
