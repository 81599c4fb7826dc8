/*
 * Turns PasswordTextInput into the generator's password field. The button at index 1 becomes a
 * spinning refresh control, and every text change is rated for strength. Both events go out
 * through the optional Callback, so the owning view decides what regenerating means and how
 * strength is shown. With no callback set, clicks only animate and the strength result is
 * discarded.
 */
package gardenor.ui.password_generator

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import gardenor.R
import gardenor.api.model.data.PasswordStrength
import gardenor.ui.common.PasswordTextInput
import gardenor.utils.evaluate
import gardenor.view.getString
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction

class GeneratePasswordTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PasswordTextInput(context, attrs, defStyle ) {

    interface Callback {
        fun onRegenerateRequested()
        fun onPasswordStrengthChanged(strength: PasswordStrength)
    }

    /**
     * Index into the inherited button list; every icon, click and accessibility call below targets
     * this same slot.
     */
    private val buttonIndex = 1

    var callback: Callback? = null

    var password: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
            // Keeps the cursor after the last character of a newly set password.
            editText.setSelection(value.length)
        }

    var transformationMethod: TransformationMethod?
        get() = editText.transformationMethod
        set(value) {
            editText.transformationMethod = value
            // Puts the cursor back at the end after switching between masked and plain display;
            // empty or null text gives position 0.
            editText.setSelection(editText.text?.length ?: 0)
        }

    init {
        setButtonIcon(buttonIndex, R.drawable.ic_refresh)
        transformationMethod = PasswordTransformationMethod()
        button[buttonIndex].setClickAction {
            // Spin the refresh icon once, ignoring clicks until the animation ends
            button[buttonIndex].isEnabled = false
            button[buttonIndex].animate().rotationBy(360F).setDuration(200L).withEndAction {
                button[buttonIndex].isEnabled = true
            }.setInterpolator(LinearInterpolator()).start()
            // Fires right away rather than when the spin ends, so the new password appears while
            // the icon is still turning.
            callback?.onRegenerateRequested()
        }

        button[buttonIndex].contentDescription = getString(R.string.a11y_passwordmanager_newaccount_passwordgenerator_generateanotherpassword_icon)

        editText.setAfterTextChanged {
            callback?.onPasswordStrengthChanged(text.evaluate())
        }
    }
}
