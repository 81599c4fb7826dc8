/*
 * Renders the view model's state into the view and turns the view's input into view model calls.
 * Each state field is watched on its own through selectSubscribe, tied to the view's
 * subscriptionLifecycleOwner, so a change to one field redraws only the widgets bound to it. Input
 * goes to the view model, and its new state flows back through these subscriptions. Results of
 * one-off actions arrive as SingleEvent values in the events field and are handled in onEvent. The
 * company field, website field, title, edit button and delete button may be absent from the view
 * and are then skipped.
 */
package gardenor.ui.password.editor

import android.content.Context
import androidx.core.view.isVisible
import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import gardenor.R
import gardenor.api.model.data.CompanyInterface
import gardenor.data.DuplicateAccountException
import gardenor.di.Injectable
import gardenor.security.ClipboardSecureManager
import gardenor.ui.SingleEvent
import gardenor.ui.common.CompanySuggestionAdapter
import gardenor.ui.password.editor.AccountPreviewState.Mode
import gardenor.utils.toUri
import gardenor.view.setAfterTextChanged

/**
 * Binds an [AccountPreviewView] to an [AccountPreviewViewModel]. All the work happens at
 * construction: the state is rendered into the view's inputs and buttons, the inputs report their
 * changes to the view model, and each pending event of the state is handled once.
 */
class AccountPreviewDelegate(
    private val context: Context,
    private val view: AccountPreviewView,
    private val viewModel: AccountPreviewViewModel
) : Injectable {

    /**
     * Resolved from Koin on first use, so a delegate that never copies anything never looks it up.
     */
    private val clipboard: ClipboardSecureManager by lazy { koin.get<ClipboardSecureManager>() }

    init {
        bindState()
        bindInputs()
    }

    private fun bindState() {
        val owner = view.subscriptionLifecycleOwner

        // The same mode drives the inputs' own behaviour and the buttons: edit and delete show
        // only in PREVIEW and save only outside it, so exactly one set is visible.
        viewModel.selectSubscribe(owner, AccountPreviewState::mode) { mode ->
            view.userInput.mode = mode
            view.passwordInput.mode = mode
            // Company and website are only editable outside the preview.
            view.companyInput?.isEnabled = mode != Mode.PREVIEW
            view.websiteInput?.isEnabled = mode != Mode.PREVIEW
            view.editButton?.isVisible = mode == Mode.PREVIEW
            view.deleteButton?.isVisible = mode == Mode.PREVIEW
            view.saveButton.isVisible = mode != Mode.PREVIEW
        }

        viewModel.selectSubscribe(owner, AccountPreviewState::name) { name ->
            view.title?.text = name
            view.companyInput?.text = name
        }

        // A null url empties the website field instead of showing the text "null".
        viewModel.selectSubscribe(owner, AccountPreviewState::url) { url ->
            view.websiteInput?.text = url?.toString() ?: ""
        }

        viewModel.selectSubscribe(owner, AccountPreviewState::username) { username ->
            view.userInput.username = username
        }

        viewModel.selectSubscribe(owner, AccountPreviewState::password) { password ->
            view.passwordInput.password = password
        }

        // companies is an Async, and invoking it yields a value only once loaded, so the
        // suggestion adapter is replaced on success and kept as it is while loading or after a
        // failure.
        viewModel.selectSubscribe(owner, AccountPreviewState::companies) { companies ->
            companies()?.let { view.companyInput?.setAdapter(CompanySuggestionAdapter(context, it)) }
        }

        // Every new events value goes to onEvent, which checks the handled flag, so a repeated
        // delivery of the same event does nothing.
        viewModel.selectSubscribe(owner, AccountPreviewState::events) { event ->
            onEvent(event)
        }
    }

    private fun bindInputs() {
        // Typing and picking a suggestion both reach the view model; a picked item comes from the
        // adapter set in bindState and is cast to CompanyInterface.
        view.companyInput?.let { input ->
            input.editText.setAfterTextChanged { viewModel.onCompanyChanged(it.toString()) }
            input.setOnItemClickListener { parent, _, position, _ ->
                viewModel.onCompanySuggestionClicked(parent.getItemAtPosition(position) as CompanyInterface)
            }
        }

        view.websiteInput?.editText?.setAfterTextChanged { viewModel.onUrlChanged(it.toString().toUri()) }

        view.userInput.callback = object : UserTextInput.Callback {
            // The generate-alias button
            override fun onCleared() = viewModel.onGenerateAliasClicked()

            // The copy button of the preview
            override fun onTextChanged(text: CharSequence) {
                // The second argument is false for the username and true for both password copies
                // below.
                clipboard.setClip(text.toString(), false)
                view.showWarningRes(R.string.account_preview_username_copied)
            }

            // An alias generated in this session was dropped before being saved
            override fun onAliasCreated(alias: NewAlias) {
                viewModel.onDeleteAliasClicked(alias.id)
            }

            override fun onUsernameChanged(username: Username) = viewModel.onUsernameChanged(username)
        }

        view.passwordInput.callback = object : PasswordTextInput.Callback {
            override fun onPasswordChanged(password: Password) = viewModel.onPasswordChanged(password)

            // An encrypted password is only decrypted after the master password prompt.
            override fun onPreviewClick() = view.withDecoder { viewModel.onDecryptPasswordClicked(it) }

            // The text argument is not used; the password is read from the input. A secure message
            // needs the decoder, so that copy goes through the view model and ends in onEvent's
            // CopyPasswordToClipboardEvent branch, while a plain value is copied here.
            override fun onCopyRequested(text: CharSequence) {
                if (view.passwordInput.password.hasSecureMessage()) {
                    view.withDecoder { viewModel.onCopyPasswordClicked(it) }
                } else {
                    clipboard.setClip(view.passwordInput.password.value.toString(), true)
                    view.showWarningRes(R.string.account_preview_password_copied)
                }
            }

            // A generated value comes back through the lambda and is treated like a typed change.
            override fun onGenerateRequested(value: String?) =
                view.requestPassword(value) { viewModel.onPasswordChanged(it) }
        }

        view.editButton?.setOnClickListener { viewModel.onEditClicked() }
        view.deleteButton?.setOnClickListener { view.runAction { viewModel.onDeleteClicked() } }
        // Save reaches the view model only when validate passes; validate marks each failing field
        // first.
        view.saveButton.setOnClickListener { if (validate()) viewModel.onSaveClicked() }
    }

    /**
     * The company (or website) name and the password must not be empty.
     */
    private fun validate(): Boolean {
        val company = view.companyInput
        // A view without a company field passes this check: company null gives hasName true.
        val hasName = company == null || company.text.isNotBlank()
        // Passing null clears an earlier error, so a fixed field loses its message on the next
        // save.
        company?.setError(if (hasName) null else context.getString(R.string.account_preview_empty_company))

        val hasPassword = view.passwordInput.password.isNotEmpty
        view.passwordInput.setError(if (hasPassword) null else context.getString(R.string.account_preview_empty_password))

        // Both checks run before returning, so both fields show their errors at the same time.
        return hasName && hasPassword
    }

    /**
     * Loading shows the spinner and leaves the event pending; any other result hides it and is
     * handled once.
     */
    private fun onEvent(event: SingleEvent<*>) {
        if (event.isHandled) return
        // A value that is not an Async returns before setLoading, leaving the spinner and the
        // event untouched.
        val async = event.value as? Async<*> ?: return
        // Also runs with false for Success and Fail, hiding a spinner left by an earlier Loading.
        view.setLoading(async is Loading)
        if (async is Loading) return
        // Marked before the handlers run, so a repeated delivery of this event during them stops
        // at the check above.
        event.markHandled()

        // The else branches only see Uninitialized, since Loading has already returned.
        when (event) {
            is AccountSavedEvent -> when (async) {
                is Success -> event.value()?.let { (account, password) -> view.bindAccount(account, password) }
                is Fail -> {
                    val error = async.error
                    // A duplicate shows the account that already exists instead of an error.
                    if (error is DuplicateAccountException) view.bindAccount(error.account)
                    else view.showError(R.string.unknown_error)
                }
                else -> {}
            }
            is AccountDeletedEvent -> when (async) {
                is Success -> {
                    view.showWarningRes(R.string.account_deleted_success_snackbar)
                    view.close()
                }
                is Fail -> view.showError(R.string.unknown_error)
                else -> {}
            }
            is CopyPasswordToClipboardEvent -> when (async) {
                is Success -> {
                    // A null result copies an empty string.
                    clipboard.setClip(event.value()?.toString() ?: "", true)
                    view.showWarningRes(R.string.account_preview_password_copied)
                }
                is Fail -> view.showError(R.string.unknown_error)
                else -> {}
            }
            is DecryptPasswordEvent, is GenerateAliasEvent ->
                // The decrypted password and the new alias arrive through the state.
                if (async is Fail) view.showError(R.string.unknown_error)
        }
    }
}
