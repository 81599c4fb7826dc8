/*
 * Hosts an account editor in a ViewFlipper whose first child is the username and password form; a
 * password generator, a progress bar and, when needed, a duplicate-account dialog are other
 * children that replace it on screen. Callers start with showEditor, which turns a Model into an
 * AccountPreviewState and builds a fresh AccountPreviewViewModel and AccountPreviewDelegate with
 * dependencies from Koin. Through the AccountPreviewView methods, setLoading, requestPassword and
 * bindAccount flip between children, and bindAccount with a password passes the result to the save
 * listener. Attach, detach and visibility events are forwarded to the LifecycleViewDelegate made
 * by the latest showEditor call.
 */
package gardenor.ui.widget

import android.content.Context
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Lifecycle
import com.airbnb.mvrx.MvRxViewId
import com.google.android.material.snackbar.Snackbar
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.OpenCustomizePasswordEvent
import gardenor.analytics.SaveCustomizePasswordEvent
import gardenor.analytics.Screen
import gardenor.api.model.data.Account
import gardenor.di.Injectable
import gardenor.security.MessageDecoder
import gardenor.security.MessageEncoder
import gardenor.ui.alias.usecase.CreateAliasUseCase
import gardenor.ui.alias.usecase.DeleteAliasUseCase
import gardenor.ui.common.Dialogs
import gardenor.ui.common.usecase.GetAccountCompanySuggestions
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.ui.password.editor.AccountPreviewDelegate
import gardenor.ui.password.editor.AccountPreviewState
import gardenor.ui.password.editor.AccountPreviewView
import gardenor.ui.password.editor.AccountPreviewViewModel
import gardenor.ui.password.editor.CompanyTextInput
import gardenor.ui.password.editor.Password
import gardenor.ui.password.editor.PasswordStrengthView
import gardenor.ui.password.editor.PasswordTextInput
import gardenor.ui.password.editor.UserTextInput
import gardenor.ui.password.editor.Username
import gardenor.ui.password.usecase.CreateAccountUseCase
import gardenor.ui.password.usecase.DeleteAccountUseCase
import gardenor.ui.password.usecase.UpdateAccountUseCase
import gardenor.ui.password_generator.PasswordGeneratorView
import gardenor.utils.addClearTopFlag
import gardenor.utils.addNewTaskFlags
import gardenor.view.LifecycleViewDelegate
import gardenor.view.getThemeAttribute
import gardenor.view.setClickAction
import gardenor.widget.TextInput

class WidgetAccountEditorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewFlipper(context, attrs), AccountPreviewView, Injectable {
    /**
     * Views this widget has no counterpart for return null; the others are looked up with
     * findViewById on each access rather than cached.
     */
    override val title: TextView?
        get() = null
    override val companyInput: CompanyTextInput?
        get() = null
    override val userInput: UserTextInput
        get() = findViewById(R.id.widgetAccountUserId)
    override val passwordInput: PasswordTextInput
        get() = findViewById(R.id.widgetAccountPassword)
    override val deleteButton: View?
        get() = null
    override val editButton: View?
        get() = null
    override val saveButton: View
        get() = findViewById(R.id.widgetSaveAccountButton)
    override val websiteInput: TextInput?
        get() = null

    /**
     * Resolved lazily from this view's Koin scope on first use.
     */
    private val analytics: Analytics by scope.inject()

    override val mvrxViewId: String by MvRxViewId()

    /**
     * Replaced on every showEditor call and null until the first one, so the lifecycle callbacks
     * below do nothing before then.
     */
    private var lifecycleDelegate: LifecycleViewDelegate? = null

    private var saveListener: ((Account, Password) -> Unit)? = null

    init {
        inflate(context, R.layout.widget_account_view, this)

        // Lets the flipper take focus in touch mode so it can receive key events such as back.
        isFocusableInTouchMode = true
        // With false, only children that are not gone are measured, so the flipper sizes itself to
        // the child on screen.
        measureAllChildren = false

        findViewById<PasswordTextInput>(R.id.widgetAccountPassword)
            .passwordStrengthView = findViewById<PasswordStrengthView>(R.id.widgetAccountPasswordStrength)

        // Closing the generator without choosing a password goes back to the form at index 0.
        findViewById<PasswordGeneratorView>(R.id.pwdGenerator).setCloseClickListener {
            displayedChild = 0
        }
    }

    override fun postInvalidate() {
        // Intentionally does nothing.
    }

    /**
     * Throws if read before showEditor has created the delegate.
     */
    override fun getLifecycle(): Lifecycle = lifecycleDelegate!!

    override fun showWarningRes(msgId: Int) {
        showSnackbar(msgId)
    }

    /**
     * Each request regenerates a password, shows the generator child and records the open and save
     * events at once. The confirm listener is replaced on every call, so only the latest callback
     * receives the chosen password, marked true, before the form returns.
     */
    override fun requestPassword(value: String?, callback: (Password) -> Unit) {
        val generator = findViewById<PasswordGeneratorView>(R.id.pwdGenerator)
        generator.onRegenerateRequested()

        displayedChild = indexOfChild(generator)


        analytics.trackEvent(OpenCustomizePasswordEvent(Screen.SMARTFIELD_ICON))
        analytics.trackEvent(SaveCustomizePasswordEvent())

        generator.setButtonClickListener {
            callback(Password(generator.passwordView.text.toString(), true))
            displayedChild = 0
        }
    }

    /**
     * Hands the saved account to the listener stored by showEditor; with no listener set, the call
     * has no effect.
     */
    override fun bindAccount(account: Account, password: Password) {
        saveListener?.invoke(account, password)
    }

    override fun bindAccount(account: Account) {

        // A dialog view left from an earlier call is dropped, so the appended one shows this
        // account and confirm opens its preview; the last child is then shown.
        if (childCount > 3) removeViewAt(childCount - 1)
        // Example: with four children the old dialog is removed above, leaving three, a new dialog
        // is appended as the fourth and displayedChild becomes 3; with fewer than three children
        // no dialog is added and the last child is shown.
        if (childCount == 3) {
            val builder = Dialogs.createDuplicateAccountBuilder(context, account).createView(this)

            // Confirm opens the account preview with new-task and clear-top flags; the flipper
            // stays on the dialog.
            builder.findViewById<View>(com.gardenor.application.R.id.buttonPositive).setClickAction {
                AccountPreviewActivity.start(context, account) {
                    addNewTaskFlags()
                    addClearTopFlag()
                }
            }

            builder.findViewById<View>(com.gardenor.application.R.id.buttonCancel).setClickAction {
                displayedChild = 0
            }

            addView(builder)
        }

        displayedChild = childCount - 1
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Started on attach and destroyed on detach; bindPresenter does the same itself when it
        // swaps delegates while attached.
        lifecycleDelegate?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleDelegate?.destroy()
    }

    /**
     * Loading shows the progress bar child; ending it always returns to the form, even if the
     * generator or dialog was shown before.
     */
    override fun setLoading(value: Boolean) {
        displayedChild = if (value) {
            indexOfChild(findViewById<ProgressBar>(R.id.progress))
        } else {
            0
        }
    }

    /**
     * Only when no child consumed the event: a back key-down while any child other than the form
     * is displayed flips back to the form and consumes it, while back key-up and all other keys
     * return false.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (!super.dispatchKeyEvent(event)) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (displayedChild != 0) {
                        displayedChild = 0
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            true
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        lifecycleDelegate?.setHelperMode(visibility)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        lifecycleDelegate?.bindView(changedView, visibility)
    }

    /**
     * Shows the account editor in New / Edit mode
     */
    fun showEditor(model: Model, onSave: (Account, Password) -> Unit) {
        displayedChild = 0
        // Update masks the password and labels the button save; New shows the password as plain
        // text and uses the save-and-fill label.
        passwordInput.transformationMethod =
            if (model is Model.Update) PasswordTransformationMethod() else null
        findViewById<AppCompatButton>(R.id.widgetSaveAccountButton).setText(if (model is Model.Update) R.string.save else R.string.fab_save_and_fill_button)
        saveListener = onSave
        bindPresenter(model.toState())
    }

    /**
     * This and the two methods below throw IllegalStateException, so whatever drives this view
     * must not call them.
     */
    override fun close() {
        throw IllegalStateException()
    }

    override fun withDecoder(callback: (MessageDecoder) -> Unit) {
        throw IllegalStateException()
    }

    override fun runAction(callback: () -> Unit) {
        throw IllegalStateException()
    }

    /**
     * The old delegate is destroyed and the new one started only while attached, since otherwise
     * the attach and detach callbacks handle it; the new delegate is in place before the view
     * model and AccountPreviewDelegate are built, so getLifecycle returns it during their
     * construction.
     */
    private fun bindPresenter(state: AccountPreviewState) {
        if (isAttachedToWindow) {
            lifecycleDelegate?.destroy()
        }
        lifecycleDelegate = LifecycleViewDelegate(this)
        if (isAttachedToWindow) {
            lifecycleDelegate?.start()
        }

        val model = AccountPreviewViewModel(
            state,
            getOrGlobal<CreateAccountUseCase>(),
            getOrGlobal<UpdateAccountUseCase>(),
            getOrGlobal<DeleteAccountUseCase>(),
            getOrGlobal<CreateAliasUseCase>(),
            getOrGlobal<DeleteAliasUseCase>(),
            getOrGlobal<MessageEncoder>(),
            getOrGlobal<GetAccountCompanySuggestions>()
        )
        // Built with this view and the model, and not kept in a field here.
        AccountPreviewDelegate(context, this, model)
    }

    // Resolves from this view's scope, falling back to the root scope.
    private inline fun <reified T : Any> getOrGlobal(): T =
        scope.get<T?>(T::class, null, null) ?: koin.rootScope.get(T::class, null, null)

    /**
     * Shared fields map straight across, with the password wrapped as Password(password, false).
     * Example: Update(id = 7, ...) yields a state with id 7 and mode EDIT, while New adds its url
     * and mode NEW.
     */
    private fun Model.toState(): AccountPreviewState {
        val state = AccountPreviewState(
            username = username,
            password = Password(password, false),
            company = company,
            name = name
        )
        return when (this) {
            is Model.Update -> state.copy(id = id, mode = AccountPreviewState.Mode.EDIT)
            is Model.New -> state.copy(url = url, mode = AccountPreviewState.Mode.NEW)
        }
    }

    /**
     * Background and text colors come from theme attributes on this view, so the snackbar follows
     * the widget's theme.
     */
    private fun showSnackbar(@StringRes messageId: Int, duration: Int = Snackbar.LENGTH_SHORT) {
        Snackbar.make(this, messageId, duration).apply {
            setBackgroundTint(this@WidgetAccountEditorView.getThemeAttribute(R.attr.colorSurface900))
            setTextColor(this@WidgetAccountEditorView.getThemeAttribute(R.attr.colorOnSurface900Default))
            show()
        }
    }

    override fun showError(@StringRes messageId: Int) {
        showSnackbar(messageId)
    }

    /**
     * Input for showEditor: New carries an optional url for a fresh account, Update carries the id
     * of an existing one.
     */
    sealed class Model(
        open val name: String,
        open val username: Username,
        open val password: String,
        open val company: String
    ) {

        data class New(
            override val name: String,
            override val username: Username,
            override val password: String,
            override val company: String,
            val url: Uri?
        ) :
            Model(name, username, password, company)

        data class Update(
            val id: Long,
            override val name: String,
            override val username: Username,
            override val password: String,
            override val company: String
        ) : Model(name, username, password, company)
    }
}
