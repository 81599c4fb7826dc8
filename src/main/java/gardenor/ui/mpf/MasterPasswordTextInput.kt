/*
 * Adds a status button to the password input that shows a key icon when idle and an animated
 * progress drawable while loading, switched through setLoading; isProgress reports which of the
 * two is showing.
 */
package gardenor.ui.mpf

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import gardenor.R
import gardenor.drawable.progress.IndeterminateCircularProgressDrawable
import gardenor.ui.common.PasswordTextInput
import gardenor.view.getThemeAttribute
import gardenor.view.show

/**
 * Specialized [PasswordTextInput] for master password inputs.
 */
class MasterPasswordTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PasswordTextInput(context, attrs, defStyleAttr) {
    private val progress: IndeterminateCircularProgressDrawable by lazy {
        IndeterminateCircularProgressDrawable(context)
    }

    init {
        setErrorEnabled(true)
        // Starts in the idle state, showing the key icon.
        setLoading(false)

        // Adds the Go action so the soft keyboard offers a submit key for the master password.
        editText.imeOptions = editText.imeOptions or EditorInfo.IME_ACTION_GO
        button[1].setColorFilter(
            getThemeAttribute(R.attr.colorOnSurface900Default),
            PorterDuff.Mode.SRC_IN
        )
        button[1].importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        button[1].background = null
        button[1].show()
    }

    val isProgress: Boolean
        get() = button[1].drawable is IndeterminateCircularProgressDrawable

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the spinner animation once the view leaves the window; the isProgress check avoids
        // creating the lazy drawable just to stop it.
        if (isProgress) progress.stop()
    }

    fun setLoading(state: Boolean) {
        if (state) {
            button[1].setImageDrawable(progress.apply { start() })
        } else {
            if (isProgress) progress.stop()
            button[1].setImageResource(R.drawable.ic_master_key)
        }
    }
}
