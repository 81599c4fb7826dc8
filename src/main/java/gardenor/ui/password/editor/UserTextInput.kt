/*
 * Username field for the account editor, built on TextInput with copy and clear buttons plus an
 * added generate-alias button. Three observable properties drive it: username syncs the text,
 * reapplies the mode and notifies the callback; mode decides locking and which buttons show;
 * locked swaps the background, blocks editing and refreshes the buttons. Alias usernames lock the
 * field outside preview, and only the clear button unlocks it, resetting the name to empty.
 */
package gardenor.ui.password.editor

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import gardenor.R
import gardenor.di.Injectable
import gardenor.ui.ModularizationManager
import gardenor.ui.common.AwfulGenerateButton
import gardenor.utils.dpToPx
import gardenor.view.getColorStateList
import gardenor.view.getString2
import gardenor.view.gone
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction
import gardenor.view.setOnTouchAction
import gardenor.view.setSoftInputVisible
import gardenor.view.show
import gardenor.widget.TextInput

@SuppressLint("ClickableViewAccessibility")
class UserTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : TextInput(context, attrs, defStyle), Injectable {
    var callback: Callback? = null
    private var copyIndex: Int = 0
    private val closeIndex: Int = 2
    private val modularizationManagerLazy: Lazy<ModularizationManager> =
        scope.inject()

    /**
     * Created lazily; init adds it as a child view, using wrap-content sizing copied from button
     * slot 3's layout params.
     */
    private val generateAlias: AwfulGenerateButton by lazy {
        AwfulGenerateButton(context).apply {
            tint = getColorStateList(R.color.csl_generate_alias_icon_tint)
            setImageResource(R.drawable.ic_alias)
            setBackgroundResource(R.drawable.background_button_alias_main)
            contentPadding = resources.dpToPx(4).roundToInt()
            contentDescription = getString2(R.string.a11y_passwordmanager_newaccount_userid_icon)
        }
    }

    private val modularizationManager: ModularizationManager
        get() = modularizationManagerLazy.value

    /**
     * Every assignment of mode reruns applyMode, even when the value is unchanged.
     */
    private val modeProperty = Delegates.observable(AccountPreviewState.Mode.NEW) { _, _, new ->
        applyMode(new)
    }

    var mode: AccountPreviewState.Mode by modeProperty
    private var framedBackground = 0
    private var unframedBackground = 0
    /**
     * Each assignment swaps between the framed and unframed backgrounds read from the styled
     * attributes and makes the text read-only while locked.
     */
    private val lockedProperty = Delegates.observable(false) { _, _, new ->
        setBackgroundResource(if (new) framedBackground else unframedBackground)
        editText.setEditable(!new)
        updateButtonVisibility()
    }

    var locked by lockedProperty

    /**
     * Setting a username cascades: applyMode may reassign locked, which refreshes the buttons. The
     * callback fires only when the value actually differs.
     */
    private val usernameProperty = Delegates.observable<Username>(SimpleUsername.empty) { _, old, new ->
        // An empty name must not be locked
        if (new.value.isEmpty()) {
            locked = false
        }

        // The text is written only when it differs, so an update that came from typing is not
        // written back.
        if (!TextUtils.equals(text, new.value)) text = new.value

        applyMode(mode)

        if (old != new) callback?.onUsernameChanged(new)
    }
    var username by usernameProperty

    init {
        editText.setOnTouchAction { locked || mode == AccountPreviewState.Mode.PREVIEW }

        setButtonIcon(copyIndex, R.drawable.ic_copy)
        setButtonIcon(closeIndex, R.drawable.ic_close)
        button[copyIndex].run {
            gone()
            setClickAction { callback?.onTextChanged(text) }
        }

        button[closeIndex].run {
            gone()
            // Clearing acts only on a locked username: it unlocks, reports a NewAlias to the
            // callback, then resets the name to empty.
            setClickAction {
                if (locked) {
                    locked = false
                    (username as? NewAlias)?.let { callback?.onAliasCreated(it) }
                    username = SimpleUsername.empty
                    this@UserTextInput.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
            }
        }

        button[closeIndex].contentDescription = getString2(R.string.a11y_cross_clear_icon)
        button[copyIndex].contentDescription = getString2(R.string.a11y_copy_userid)

        editText.setAfterTextChanged {
            updateButtonVisibility()
            // Typed text never replaces an alias; otherwise each edit becomes a new
            // SimpleUsername.
            if (!username.isAlias) username = SimpleUsername(it.toString())
        }

        val a = context.obtainStyledAttributes(attrs, com.gardenor.common.R.styleable.UserTextInput)
        // Styleable index 1 holds the framed background and has a default; index 0 holds the
        // unframed one, and 0 means no background.
        framedBackground = a.getResourceId(1, R.drawable.background_text_input_framed_alias)
        unframedBackground = a.getResourceId(0, 0)
        a.recycle()
        val buttonCopyLayoutParams: LinearLayoutCompat.LayoutParams =
            button[3].layoutParams as LinearLayoutCompat.LayoutParams
        val aliasLayoutParams = LinearLayoutCompat.LayoutParams(buttonCopyLayoutParams).apply {
            this.width = ViewGroup.LayoutParams.WRAP_CONTENT
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        addView(generateAlias, aliasLayoutParams)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // The alias button collapses while the field is activated.
        generateAlias.setExpanded(!activated)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Editable only when enabled and not locked, matching the rule in the locked observer.
        editText.setEditable(!locked && enabled)
        generateAlias.setEnabled(enabled)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        generateAlias.setClickAction {
            callback?.onCleared()
            editText.setSoftInputVisible(false)
        }
    }

    private fun applyMode(mode: AccountPreviewState.Mode) {
        // Locks only alias usernames outside preview. Assigning locked triggers its observer, so
        // the buttons refresh in both branches.
        locked = (mode != AccountPreviewState.Mode.PREVIEW && username.isAlias)

        when (mode) {
            AccountPreviewState.Mode.PREVIEW -> {
                // In preview the field is unlocked, so the locked observer has already hidden the
                // clear and alias buttons; only copy is shown.
                generateAlias.gone()
                button[copyIndex].show()
            }
            else -> {
                button[copyIndex].gone()
                updateButtonVisibility()
            }
        }
    }

    private fun updateButtonVisibility() {
        if (locked) {
            button[closeIndex].show()
        } else {
            button[closeIndex].gone()
        }

        if (mode != AccountPreviewState.Mode.PREVIEW &&
            modularizationManager.hasAliasManager &&
            !locked
        ) {
            generateAlias.show()
        } else {
            generateAlias.gone()
        }
    }

    /**
     * onTextChanged is fired by the copy button with the current text, not by typing; typing
     * reaches the host through onUsernameChanged.
     */
    interface Callback {
        fun onCleared()
        fun onTextChanged(text: CharSequence)
        fun onAliasCreated(alias: NewAlias)
        fun onUsernameChanged(username: Username)
    }
}
