/*
 * A TextInput for passwords whose first button toggles between masked and plain text. Each toggle
 * swaps the button's icon and accessibility label and notifies an optional listener.
 */
package gardenor.ui.common

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import gardenor.R
import gardenor.view.getString
import gardenor.view.setClickAction
import gardenor.widget.TextInput

open class PasswordTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextInput(context, attrs, defStyle) {

    interface PasswordVisibilityListener {
        fun onVisibilityChanged(shown: Boolean)
    }

    var passwordVisibilityListener: PasswordVisibilityListener? = null

    var isPasswordShown: Boolean
        get() {
            // Visibility is derived from the EditText's state: no transformation method means the
            // text is shown.
            return editText.transformationMethod == null
        }
        set(value) {
            // changed is taken before the swap, so the listener fires only on a real transition.
            // The icon and transformation are still reapplied even when nothing changes.
            val changed = value != isPasswordShown
            editText.transformationMethod = if (value) {
                setButtonIcon(0, R.drawable.ic_hide)
                null
            } else {
                setButtonIcon(0, R.drawable.ic_show)
                PasswordTransformationMethod()
            }
            if (changed) {
                passwordVisibilityListener?.onVisibilityChanged(value)
            }
            editText.setSelection(editText.text.length)
        }

    init {
        // In layout preview the input type and initial masking are skipped. During init no
        // listener can be set yet, so the initial hide notifies nobody.
        if (!isInEditMode) {
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
            isPasswordShown = false
        }
        button[0].setClickAction {
            isPasswordShown = !isPasswordShown
            updateToggleDescription()
        }
        updateToggleDescription()
    }

    private fun updateToggleDescription() {
        button[0].contentDescription = if (isPasswordShown) {
            getString(R.string.a11y_hide_icon)
        } else {
            getString(R.string.a11y_show_icon)
        }
    }
}
