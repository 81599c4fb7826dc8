/*
 * A fragment that shows one account in preview, edit or new mode and hands user actions to an
 * AccountPreviewDelegate built on the same MvRx view model. In onViewCreated it subscribes to
 * slices of AccountPreviewState (mode, url, name, company, password), and each subscription
 * redraws only the views that depend on those fields. The delegate is created last, after the
 * subscriptions and the view setup. Closing and duplicating go to the host activity through
 * Contract.
 */
package gardenor.ui.password.editor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.util.PatternsCompat
import androidx.core.view.isVisible
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.airbnb.mvrx.fragmentViewModel
import com.airbnb.mvrx.withState
import com.google.android.material.appbar.AppBarLayout
import com.gardenor.activity.ErrorPopupWindow
import com.gardenor.common.widget.NotificationToast
import kotlin.LazyThreadSafetyMode
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.account_preview_activity.*
import gardenor.R
import gardenor.api.model.data.Account
import gardenor.api.model.data.CompanyInterface
import gardenor.api.model.data.PasswordStrength
import gardenor.security.MessageDecoder
import gardenor.ui.BaseFragment
import gardenor.ui.common.BlockingSpinner
import gardenor.ui.common.Dialogs
import gardenor.ui.mpf.MasterPasswordAuthenticationDialog
import gardenor.ui.password.editor.AccountPreviewState.Mode
import gardenor.ui.password_generator.PasswordGeneratorDialogBuilder
import gardenor.utils.ImageLoader
import gardenor.utils.hideKeyboard
import gardenor.utils.startActivitySafely
import gardenor.view.runDelayed
import gardenor.view.setKeyboardVisible
import gardenor.widget.TextInput
import gardenor.widget.setOnDebouncedClickListener

class AccountPreviewFragment :
    BaseFragment(R.layout.account_preview_activity),
    AccountPreviewView {

    /**
     * Callbacks the host activity may implement. Every call site uses a safe cast, so a host
     * without this interface gets no close or duplicate callback and nothing fails.
     */
    interface Contract {
        fun onDuplicateAccount(account: Account)
        fun onClose()
    }

    private val viewModel: AccountPreviewViewModel by fragmentViewModel()
    /**
     * Assigned only at the end of onViewCreated. Reading it before then throws
     * IllegalStateException.
     */
    private var delegate: AccountPreviewDelegate by Delegates.notNull()

    //region View Traits
    override val title: TextView?
        get() = pwManagerTitle
    override val websiteInput: TextInput?
        get() = pwManagerWebsite
    override val companyInput: CompanyTextInput?
        get() = pwManagerCompanyName
    override val userInput: UserTextInput
        get() = pwManagerUserId
    override val passwordInput: PasswordTextInput
        get() = pwManagerPassword
    override val editButton: View?
        get() = pwManagerEditButton
    override val deleteButton: View?
        get() = pwManagerDeleteButton
    override val saveButton: View
        get() = pwManagerSaveButton
    /**
     * Unsynchronized lazy, so it must first be touched on the main thread, as the app bar listener
     * does.
     */
    private val toolbarHelper: ToolbarHelper by lazy(LazyThreadSafetyMode.NONE) { ToolbarHelper(this) }
    private val imageLoader = ImageLoader(this)
    private val spinner: BlockingSpinner by lazy(LazyThreadSafetyMode.NONE) { BlockingSpinner(requireActivity()) }
    /**
     * The button4 view is excluded, so it jumps to its new place instead of animating with the
     * rest of the layout.
     */
    private val transition: AutoTransition by lazy { AutoTransition().apply { excludeTarget(R.id.button4, true) } }
    // The first mode change is applied without a transition
    private var loading = true
    /**
     * Starts or stops the blocking spinner. No spinner exists until the first call.
     */
    override fun setLoading(value: Boolean) {
        if (value) spinner.show() else spinner.hide()
    }
    //endregion

    //region BackPress
    fun onBackPressed(): Boolean {
        // Returns true only in EDIT mode, where back cancels the edit through the view model. In
        // any other mode it returns false so the caller does its default back handling.
        return withState(viewModel) { state ->
            when (state.mode) {
                Mode.EDIT -> {
                    viewModel.onCancelClicked()
                    true
                }
                else -> false
            }
        }
    }
    //endregion

    //region AccountPreviewView
    override fun showWarningRes(@StringRes text: Int) {
        NotificationToast(requireActivity()).show(text)
    }

    override fun close() {
        (requireActivity() as? Contract)?.onClose()
    }
    //endregion

    //region Fragment Callbacks
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.selectSubscribe(AccountPreviewState::mode) { mode ->
            if (!loading) {
                // The scroll view's first child must be a ViewGroup, or this cast throws. The
                // transition animates the layout change that follows this mode change.
                val child = (scrollView.getChildAt(0) as ViewGroup)
                TransitionManager.beginDelayedTransition(child, transition)
            } else {
                loading = false
            }

            // The app bar animates open in PREVIEW and collapses in every other mode.
            pwManagerAppBar.setExpanded(mode == Mode.PREVIEW, true)
            updateFocus(mode)
        }

        viewModel.selectSubscribe(AccountPreviewState::mode, AccountPreviewState::url) { mode, url ->
            pwManagerSubtitle.text = url?.host ?: url?.toString() ?: ""
            pwManagerSubtitle.isVisible = mode == Mode.PREVIEW && pwManagerSubtitle.text.isNotBlank()
            // The login action depends on the subtitle's visibility set just above, so these two
            // lines must stay in this order.
            loginAction.isVisible = mode == Mode.PREVIEW && pwManagerSubtitle.isVisible
        }

        viewModel.selectSubscribe(AccountPreviewState::url) { url ->
            if (PatternsCompat.WEB_URL.matcher(url.toString()).matches()) {
                loginAction.setOnClickListener {
                    startActivitySafely(Intent(Intent.ACTION_VIEW, url))
                }
            } else {
                loginAction.setOnClickListener(null)
            }
        }

        viewModel.selectSubscribe(AccountPreviewState::mode, AccountPreviewState::name, AccountPreviewState::company, AccountPreviewState::url) { mode, accountName, company, url ->
            if (mode != Mode.NEW) {
                // The badge source is built from state. The name falls back from company to
                // account name, the host falls back to the full URL string, and the id is fixed at
                // 0.
                val companyInterface = object : CompanyInterface {
                    override fun getName(): String = company ?: accountName

                    override fun getHost(): String? = url?.host ?: url?.toString()

                    override fun getUrl(): String? = url?.toString()

                    override fun getId(): Long = 0L
                }

                imageLoader.loadCompanyBadge(companyInterface, pwManagerHeaderIcon)
            }
        }

        viewModel.selectSubscribe(AccountPreviewState::password) { password ->
            loginAction.subtitle = (
                when (password.score) {
                    PasswordStrength.WEAK -> getString(R.string.generate_account_preview_password_weak)
                    PasswordStrength.GOOD -> getString(R.string.generate_account_preview_password_good)
                    PasswordStrength.STRONG -> getString(R.string.generate_account_preview_password_strong)
                    else -> getString(R.string.generate_account_preview_password_weak)
                }
            )
        }

        // Views are wired after all subscriptions are registered and before the delegate exists.
        initializeViews()

        delegate = AccountPreviewDelegate(requireContext(), this, viewModel)
    }
    //endregion

    //region AccountPreviewView Callbacks
    override fun withDecoder(callback: (MessageDecoder) -> Unit) {
        // The callback runs only if the master password dialog delivers a decoder.
        MasterPasswordAuthenticationDialog.create(this) { decoder ->
            callback(decoder)
        }
    }

    override fun runAction(callback: () -> Unit) {
        // Asks for confirmation. The action runs only on OK, after the dialog is dismissed, and
        // cancel runs nothing.
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.confirm_delete_data_msg)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
                callback()
            }
            .setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .show()
    }

    override fun requestPassword(website: String?, callback: (Password) -> Unit) {
        val callback2 = object : PasswordGeneratorDialogBuilder.Callback {
            override fun onPasswordSelected(password: String) {
                // A password picked in the generator is wrapped with its flag set to true before
                // it reaches the caller.
                callback.invoke(Password(password, true))
            }
        }
        PasswordGeneratorDialogBuilder(requireActivity(), website, callback2)
    }

    override fun bindAccount(account: Account) {
        // Shows the duplicate-account dialog. Confirming it passes the same account to the host's
        // onDuplicateAccount.
        Dialogs.createDuplicateAccountDialog(requireActivity(), account) {
            (requireActivity() as? Contract)?.onDuplicateAccount(account)
        }.show()
    }

    override fun showError(errorCode: Int) {
        val errorPopup = ErrorPopupWindow(requireActivity(), errorCode)
        errorPopup.show()
    }
    //endregion

    //region Helpers
    private fun updateFocus(mode: Mode) {
        when {
            // In NEW mode the company field takes focus and the keyboard opens 300 ms later.
            mode == Mode.NEW -> {
                pwManagerCompanyName.editText.requestFocus()
                pwManagerCompanyName.runDelayed(300L) {
                    it.editText.setKeyboardVisible(true)
                }
            }
            else -> {
                // In any other mode focus leaves the company field and the keyboard is hidden.
                pwManagerCompanyName.editText.clearFocus()
                hideKeyboard()
            }
        }

        // User and password fields lose focus in every mode.
        pwManagerPassword.clearFocus()
        pwManagerUserId.clearFocus()
    }
    //endregion

    //region AccountPreviewView Callbacks
    override fun bindAccount(account: Account, password: Password) {
        // Not used by this screen
    }
    //endregion

    private fun initializeViews() {
        // Links the strength indicator to the password input.
        pwManagerPassword.passwordStrengthView = pwManagerPasswordStrength
        // Every app bar scroll offset goes to the toolbar helper, and that first call creates it.
        pwManagerAppBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            toolbarHelper.onOffsetChanged(verticalOffset)
        })

        // Closing is debounced, so repeated taps are filtered before they reach the host's
        // onClose.
        pwManagerCloseButton.setOnDebouncedClickListener {
            (requireActivity() as? Contract)?.onClose()
        }
    }
}
