/*
 * A text view that shows a password strength as a localized label, styled to match. Assigning
 * score sets both the text and its appearance in one step.
 */
package gardenor.ui.password.editor

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import gardenor.R
import gardenor.api.model.data.PasswordStrength

class PasswordStrengthView : AppCompatTextView {

    constructor(context: Context) : super(context)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle)

    var score: PasswordStrength? = null
        set(value) {
            field = value
            // A null score clears the text, but the appearance keeps the last style that was
            // applied.
            text = value?.let { strength ->
                val (resId, styleId) = when (strength) {
                    PasswordStrength.WEAK -> R.string.generate_new_account_weak_password to R.style.WeakPassword
                    PasswordStrength.GOOD -> R.string.generate_new_account_good_password to R.style.GoodPassword
                    PasswordStrength.STRONG -> R.string.generate_new_account_strong_password to R.style.StrongPassword
                    else -> R.string.unknown_error to R.style.ErrorText
                }
                // The style is applied before the label is returned, so the new text shows in the
                // matching appearance.
                setTextAppearance(context, styleId)
                resources.getString(resId)
            }
        }
}
