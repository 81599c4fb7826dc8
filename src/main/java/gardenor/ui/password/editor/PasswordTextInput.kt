/*
 * Shows an account password as editable text, as a locked generated value, or as a mask with a
 * strength-coloured dot. Assigning `password` or `mode` first recomputes `locked`, which switches
 * the background, editability and buttons. `applyPassword` then writes the text, sets the strength
 * level and calls `updateButtons`. Edits in the field flow back through the after-text-changed
 * listener into `password`, and `callback` hears of the change only when the value differs. Taps
 * on a locked password or one with a secure message go to the callback rather than to the editor.
 */
package gardenor.ui.password.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.LevelListDrawable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.GestureDetectorCompat
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import gardenor.R
import gardenor.api.model.data.PasswordStrength
import gardenor.ui.common.AwfulGenerateButton
import gardenor.ui.password.editor.AccountPreviewState.Mode.NEW
import gardenor.ui.password.editor.AccountPreviewState.Mode.PREVIEW
import gardenor.ui.password_generator.strengthColor
import gardenor.utils.dpToPx
import gardenor.view.getColorStateList
import gardenor.view.getString
import gardenor.view.gone
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction
import gardenor.view.setOnTouchAction
import gardenor.view.setSoftInputVisible
import gardenor.view.show
import gardenor.widget.TextInput

@SuppressLint("ClickableViewAccessibility")
class PasswordTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextInput(context, attrs, defStyle) {

    /**
     * Shown in place of the password; the code checks whether the field contains it to tell the
     * mask apart from a typed value.
     */
    private val maskText = "••••••••"
    private var showButtonIndex = 0
    private val copyButtonIndex = 1
    /**
     * Indices into the inherited `button` list; the layout params of the button at index 3 are
     * also copied for the generate button in `init`.
     */
    private val clearButtonIndex = 3

    var callback: Callback? = null
    var passwordStrengthView: PasswordStrengthView? = null

    var mode: AccountPreviewState.Mode by Delegates.observable(NEW) { _, _, newValue ->
        applyModeChange(newValue)
    }

    var password: Password by Delegates.observable(Password.empty) { _, oldValue, newValue ->
        locked = mode != PREVIEW && newValue.isGenerated
        applyPassword(newValue, false)
        // Compared with `equals`, so the listener writing back an equal value does not call
        // `onPasswordChanged` again.
        if (oldValue != newValue) {
            callback?.onPasswordChanged(newValue)
        }
    }

    private var framedBackgroundRes: Int = 0
    private var plainBackgroundRes: Int = 0
    /**
     * A generated password outside preview locks the field: framed background, read-only text,
     * strength level reset to 0 and the clear button shown.
     */
    private var locked by Delegates.observable(false) { _, _, newValue ->
        setBackgroundResource(if (newValue) framedBackgroundRes else plainBackgroundRes)
        editText.setEditable(!newValue)
        setScore(null)
        updateButtons()
    }

    private val generatePassword: AwfulGenerateButton by lazy {
        AwfulGenerateButton(context).apply {
            tint = getColorStateList(R.color.csl_generate_password_icon_tint)
            setImageResource(R.drawable.ic_password)
            setBackgroundResource(R.drawable.background_button_password_main)
            contentPadding = resources.dpToPx(4).roundToInt()
            contentDescription = getString(R.string.a11y_passwordmanager_newaccount_password_icon)
        }
    }

    var transformationMethod: TransformationMethod?
        get() = editText.transformationMethod
        set(value) {
            editText.transformationMethod = value
            // Redraws the current password so that the new transformation and the show icon take
            // effect at once.
            applyPassword(password, false)
        }

    init {
        val gestureDetector = GestureDetectorCompat(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    when {
                        // A secure message takes priority over locking; an unlocked plain password
                        // lets the tap through to the editor.
                        password.hasSecureMessage() -> {
                            callback?.onPreviewClick()
                            return true
                        }
                        locked -> {
                            callback?.onGenerateRequested(password.value.toString())
                            return true
                        }
                        else -> {
                            return false
                        }
                    }
                }
            })
        // The detector always sees the event first because of `||` ordering; returning true then
        // keeps locked or preview fields from getting the EditText's own touch handling.
        editText.setOnTouchAction { event ->
            gestureDetector.onTouchEvent(event) || locked || mode == PREVIEW
        }
        setButtonIcon(copyButtonIndex, R.drawable.ic_copy)
        setButtonIcon(showButtonIndex, R.drawable.ic_show)
        setButtonIcon(clearButtonIndex, R.drawable.ic_close)

        button[copyButtonIndex].run {
            setClickAction { callback?.onCopyRequested(text) }
            gone()
            contentDescription = getString(R.string.a11y_copy_password)
        }

        button[clearButtonIndex].run {
            setClickAction {
                // Clearing only acts on a locked password, since an unlocked one can be erased by
                // editing.
                if (locked) {
                    password = Password.empty
                    this@PasswordTextInput.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
            }
            contentDescription = getString(R.string.a11y_cross_clear_icon)
        }

        button[showButtonIndex].run {
            setClickAction {
                // For example, in a mode other than NEW a password shows as the mask; tapping sets
                // the transformation to null, and `applyPassword(password, false)` then writes the
                // raw value. Tapping again installs `PasswordTransformationMethod` to hide it.
                when {
                    password.hasSecureMessage() ->
                        callback?.onPreviewClick()
                    transformationMethod is PasswordTransformationMethod ->
                        transformationMethod = null
                    text.contains(maskText) ->
                        transformationMethod = null
                    else ->
                        transformationMethod = PasswordTransformationMethod()
                }
            }
        }

        editText.setAfterTextChanged { editable ->
            updateButtons()
            when {
                // Preview text is display-only, so it must never become the password.
                mode == PREVIEW -> return@setAfterTextChanged
                // The mask is not a real password, so only the score is cleared.
                editable.contains(maskText) -> setScore(null)
                editable.isEmpty() -> password = Password.empty
                else -> password = Password(editable.toString(), password.isGenerated)
            }
        }

        // Index 1 gives the framed background and falls back to a bundled drawable; index 0 gives
        // the plain one, and 0 means no background.
        context.obtainStyledAttributes(attrs, com.gardenor.common.R.styleable.PasswordTextInput).let { typedArray ->
            framedBackgroundRes = typedArray.getResourceId(1, R.drawable.background_text_input_framed_password)
            plainBackgroundRes = typedArray.getResourceId(0, 0)
            typedArray.recycle()
        }

        // The generate button reuses the clear button's params, so it gets the same layout
        // settings but wraps its content.
        val params = button[3].layoutParams as LinearLayoutCompat.LayoutParams
        addView(generatePassword, LinearLayoutCompat.LayoutParams(params).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        generatePassword.setClickAction {
            // Null marks a fresh generation, unlike a tap on a locked field, which passes the
            // current value.
            callback?.onGenerateRequested(null)
            editText.setSoftInputVisible(false)
        }
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        generatePassword.setExpanded(!activated)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Combining both flags keeps re-enabling from making a locked generated password editable.
        editText.setEditable(!locked && enabled)
        generatePassword.isEnabled = enabled
    }

    private fun updateButtons() {
        val isPreview = password.hasSecureMessage()
        val isMask = text.contains(maskText)

        if (isPreview || isMask || transformationMethod is PasswordTransformationMethod) {
            button[showButtonIndex].contentDescription = getString(R.string.a11y_hide_icon)
            setButtonIcon(showButtonIndex, R.drawable.ic_show)
        } else {
            button[showButtonIndex].contentDescription = getString(R.string.a11y_hide_icon)
            setButtonIcon(showButtonIndex, R.drawable.ic_hide)
        }

        if (locked) button[clearButtonIndex].show() else button[clearButtonIndex].gone()

        if (password.isEmpty)
            button[showButtonIndex].gone()
        else button[showButtonIndex].show()

        if (mode == PREVIEW) {
            if (password.isEmpty) button[copyButtonIndex].gone()
            else button[copyButtonIndex].show()
            generatePassword.gone()
        } else {
            // normal mode
            if (locked && password.isNotEmpty)
                button[copyButtonIndex].show()
            else button[copyButtonIndex].gone()

            // Outside preview, the generate button shows only while the field is empty.
            if (text.isEmpty())
                generatePassword.show()
            else generatePassword.gone()
        }
    }

    private fun setScore(value: PasswordStrength?) {
        (background as? LevelListDrawable)?.level = when (value) {
            PasswordStrength.WEAK -> 1
            PasswordStrength.GOOD -> 2
            PasswordStrength.STRONG -> 3
            else -> 0
        }
        passwordStrengthView?.score = value
    }

    private fun applyStrength(password: Password) {
        setScore(when {
            password.isEmpty -> null
            else -> password.score
        })
    }

    private fun applyModeChange(mode: AccountPreviewState.Mode) {
        transformationMethod = null
        locked = mode != PREVIEW && password.isGenerated
        // `forced` is true in every mode but NEW, so a non-empty password opens in those modes as
        // the mask.
        applyPassword(password, mode != NEW)
    }

    private fun applyPassword(password: Password, forced: Boolean) {
        if (password.isNotEmpty && (password.hasSecureMessage() || forced)) {
            // Mask followed by a dot tinted with the strength colour
            SpannableString("$maskText ●")
                .also {
                    val color = password.score.strengthColor(context)
                    // The mask is 8 characters, the space is at index 8, and the span 9–10 colours
                    // only the dot.
                    it.setSpan(ForegroundColorSpan(color), maskText.length + 1, maskText.length + 2, 33)
                }.also {
                    text = it
                }
            setScore(null)
        } else {
            // Skips identical text so the listener does not fire again and the cursor is not
            // moved.
            if (!TextUtils.equals(text, password.value.toString())) {
                text = password.value.toString()
            }
            // Strength is shown only for a non-empty password that can still be edited.
            if (!password.isEmpty && mode != PREVIEW && !locked) {
                applyStrength(password)
            } else {
                setScore(null)
            }
        }
        editText.run {
            // Puts the cursor at the end of whatever text was just written.
            setSelection(text.length)
        }
        updateButtons()
    }

    /**
     * Lets the host react to value changes, preview taps, copy requests and generation requests
     * with the current value or null.
     */
    interface Callback {

        fun onPasswordChanged(password: Password)

        fun onPreviewClick()

        fun onCopyRequested(text: CharSequence)

        fun onGenerateRequested(value: String?)

    }

}
