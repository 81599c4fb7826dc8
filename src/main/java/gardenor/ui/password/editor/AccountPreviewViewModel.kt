/*
 * Runs the account preview and edit screen as an MvRx view model. Each user action either changes
 * state directly through setState, or runs an Rx Single through execute, whose reducer copies the
 * result into state and adds an event for the screen. The mode goes from PREVIEW to EDIT when
 * editing starts, and back when editing is cancelled or saved; currentState keeps the state from
 * the moment editing began. A password is held as either a SecureMessage or an UnsecureMessage: it
 * is encoded before saving and decoded off the main thread. The companion puts arguments under
 * "mvrx:arg", turns them into the initial state and builds the view model with its dependencies.
 */
package gardenor.ui.password.editor

import android.net.Uri
import android.os.Bundle
import com.airbnb.mvrx.MvRxViewModelFactory
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.ViewModelContext
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.data.Account
import gardenor.api.model.data.AccountUpdateRequest
import gardenor.api.model.data.CompanyInterface
import gardenor.api.model.data.NewAccountRequest
import gardenor.api.model.data.PasswordStrength
import gardenor.di.Injectable
import gardenor.security.MessageDecoder
import gardenor.security.MessageEncoder
import gardenor.ui.MvRxViewModel
import gardenor.ui.alias.usecase.CreateAliasUseCase
import gardenor.ui.alias.usecase.DeleteAliasUseCase
import gardenor.ui.getInitialArgs
import gardenor.ui.common.usecase.GetAccountCompanySuggestions
import gardenor.ui.password.usecase.CreateAccountUseCase
import gardenor.ui.password.usecase.DeleteAccountUseCase
import gardenor.ui.password.usecase.UpdateAccountUseCase
import gardenor.utils.isNotBlank
import gardenor.utils.toUri

/**
 * companySuggestions is not stored as a field; it is only used in init.
 */
class AccountPreviewViewModel(
    initialState: AccountPreviewState,
    private val createAccount: CreateAccountUseCase,
    private val updateAccount: UpdateAccountUseCase,
    private val deleteAccount: DeleteAccountUseCase,
    private val createAlias: CreateAliasUseCase,
    private val deleteAlias: DeleteAliasUseCase,
    private val messageEncoder: MessageEncoder,
    companySuggestions: GetAccountCompanySuggestions
) : MvRxViewModel<AccountPreviewState>(initialState) {

    init {
        // Suggestions load only for a NEW account; execute writes every Async value, from loading
        // to success or failure, into companies.
        if (initialState.mode == AccountPreviewState.Mode.NEW) {
            companySuggestions.get().execute {
                copy(companies = it)
            }
        }
    }

    // State restored when editing is cancelled
    private var currentState: AccountPreviewState = initialState

    fun onGenerateAliasClicked() = withState { state ->
        val alias = when {
            // The alias is based on the company when it is not blank, and otherwise on the name,
            // with the url in both cases; for example, company "" with name "Mail" creates the
            // alias from "Mail".
            !state.company.isNullOrBlank() -> createAlias.create(state.company, state.url)
            else -> createAlias.create(state.name, state.url)
        }.map { NewAlias(it.email, it.id) }

        // A previously generated, unsaved alias is deleted before creating a new one
        val encodedUsername = state.username
        val alias2 = if (encodedUsername is NewAlias) {
            // andThen subscribes to the create call only after the delete completes, so a failed
            // delete fails the whole Single and no new alias is requested.
            deleteAlias.deleteById(encodedUsername.id, true).andThen(alias)
        } else alias
        alias2.execute {
            if (it is Success) {
                // On success the alias becomes the username and is also sent in the event; on
                // Loading or Fail only the event changes, so the old username stays.
                copy(username = it()!!, events = GenerateAliasEvent(it()!!))
            } else {
                copy(events = GenerateAliasEvent(it))
            }
        }
    }

    fun onDecryptPasswordClicked(decoder: MessageDecoder) = withState { state ->
        val password =
            Single.fromCallable {
                // The password is taken from the state at the moment of the click and decoded on
                // the computation scheduler.
                val decoded = decryptPasswordFor(decoder, state.password)
                // copy keeps the score and the other Password fields and only swaps the value; on
                // success this replaces whatever password is in the state at that time.
                state.password.copy(value = decoded)
            }.subscribeOn(Schedulers.computation())

        password.execute {
            if (it is Success) {
                copy(password = it()!!, events = DecryptPasswordEvent(it()!!))
            } else {
                copy(events = DecryptPasswordEvent(it))
            }
        }
    }

    fun onCancelClicked() = withState { state ->
        check(state.mode == AccountPreviewState.Mode.EDIT)
        // An unsaved NewAlias is deleted before the screen goes back; the reducer returns
        // currentState in PREVIEW for every Async value, including Loading and Fail.
        if (state.username is NewAlias) {
            deleteAlias.deleteById(state.username.id, true).execute {
                currentState.copy(mode = AccountPreviewState.Mode.PREVIEW)
            }
        } else {
            setState { currentState.copy(mode = AccountPreviewState.Mode.PREVIEW) }
        }
    }

    fun onDeleteClicked() = withState { state ->
        check(state.id > 0)
        deleteAccount.deleteAccount(state.id).execute {
            copy(events = AccountDeletedEvent(it))
        }
    }

    fun onEditClicked() = setState {
        // check throws unless the screen is in PREVIEW, so editing cannot start twice.
        check(mode == AccountPreviewState.Mode.PREVIEW)
        // The snapshot is taken inside the reducer, so it matches the state at the moment EDIT
        // begins; onCancelClicked restores it.
        currentState = copy()
        copy(mode = AccountPreviewState.Mode.EDIT)
    }

    fun onSaveClicked(generateNew: Boolean = true) = withState { state ->
        val savedAccount = Single.defer {
            if (state.id == 0L) createAccountFor(createAccount, state)
            else updateAccountFor(updateAccount, state)
        }.map { Pair(it, state.password) }
        savedAccount.execute {
            if (it is Success) {
                // The pair carries the password from before saving, which may still be unencoded,
                // into the AccountSavedEvent.
                stateFromSavedAccount(this, it()!!.first, state.password, generateNew)
            } else {
                copy(events = AccountSavedEvent(it))
            }
        }
    }

    fun onCompanySuggestionClicked(item: CompanyInterface) = setState {
        // A suggestion without a url sets url to null.
        copy(name = item.name, url = item.url?.toUri())
    }

    fun onCompanyChanged(company: String) = setState { copy(name = company) }

    fun onUrlChanged(url: Uri) = setState { copy(url = url) }

    fun onUsernameChanged(username: Username) = setState { copy(username = username) }

    fun onPasswordChanged(password: Password) = setState { copy(password = password) }

    /**
     * The reducer ignores the Async value, so username is reset to empty as soon as the call
     * starts, whatever its outcome.
     */
    fun onDeleteAliasClicked(id: Long): Disposable = deleteAlias.deleteById(id, false).execute {
        copy(username = SimpleUsername.empty)
    }

    fun onCopyPasswordClicked(decoder: MessageDecoder) = withState { state ->

        val message: Single<UnsecureMessage> = Single.fromCallable {
            // The decoded password is never written back to state; it only reaches the clipboard
            // event.
            decryptPasswordFor(decoder, state.password)
        }.subscribeOn(Schedulers.computation())

        message.execute { copy(events = CopyPasswordToClipboardEvent(it)) }
    }

    private fun encodePassword(encoder: MessageEncoder, password: Password): SecureMessage {
        // A message that is already secure is passed through, so a password that was never edited
        // is not encoded twice.
        return when (password.value) {
            is UnsecureMessage -> encoder.encode(password.value)
            is SecureMessage -> password.value
        }
    }

    private fun decryptPasswordFor(decoder: MessageDecoder, password: Password): UnsecureMessage {
        // A SecureMessage that the decoder returns null for is kept as it is; the result of the
        // when is then cast to UnsecureMessage.
        return when (password.value) {
            is SecureMessage -> decoder.decode(password.value) ?: password.value
            else -> password.value
        } as UnsecureMessage
    }

    private fun createAccountFor(
        useCase: CreateAccountUseCase,
        state: AccountPreviewState
    ): Single<Account> {
        val password = encodePassword(messageEncoder, state.password)

        // The url is sent as its string form, or as null when none is set.
        val newAccountRequest = NewAccountRequest(
            state.username.value,
            password,
            state.password.score,
            state.name,
            state.url?.toString()
        )

        return useCase.createAccount(newAccountRequest)
    }

    private fun updateAccountFor(
        useCase: UpdateAccountUseCase,
        state: AccountPreviewState
    ): Single<Account> {
        val secureMessage = encodePassword(messageEncoder, state.password)

        // The update request has no url; the account id is passed to the use case separately.
        val updateAccountRequest = AccountUpdateRequest(
            state.username.value,
            secureMessage,
            state.password.score,
            state.name,
            AccountUpdateRequest.Type.EMAIL
        )

        return useCase.updateAccount(state.id, updateAccountRequest)
    }

    private fun stateFromSavedAccount(
        state: AccountPreviewState,
        account: Account,
        savedPassword: Password,
        generateNew: Boolean
    ): AccountPreviewState {
        val username =
            if (account.isGeneratedUsername()) SavedAlias(account.username!!)
            else SimpleUsername(account.username ?: "")
        val password = account.secureMessage ?: UnsecureMessage("")
        val score = account.score ?: PasswordStrength.WEAK

        return state.copy(
            id = account.id,
            username = username,
            password = Password(password, score, account.secureMessage != null),
            name = account.name ?: "",
            company = account.company.name,
            url = account.company.url?.toUri(),
            mode = if (generateNew) AccountPreviewState.Mode.PREVIEW else AccountPreviewState.Mode.EDIT,
            events = AccountSavedEvent(account, savedPassword)
        )
    }

    companion object : MvRxViewModelFactory<AccountPreviewViewModel, AccountPreviewState>,
        Injectable {

        fun createArguments(account: Account): Bundle {
            val bundle = Bundle()
            // The Pair is read back by the non-Default branch of initialState.
            bundle.putSerializable("mvrx:arg", Pair(account, AccountPreviewState.Mode.PREVIEW))
            return bundle
        }

        private fun stateFromAccount(account: Account): AccountPreviewState {
            // This matches stateFromSavedAccount, but it starts from a fresh AccountPreviewState
            // and takes the url from companyUrl; checkNotNull throws IllegalStateException for a
            // generated username that is null.
            val username =
                if (account.isGeneratedUsername()) SavedAlias(checkNotNull(account.username))
                else SimpleUsername(account.username ?: "")
            val password = account.secureMessage ?: UnsecureMessage("")
            val score = account.score ?: PasswordStrength.WEAK

            return AccountPreviewState(
                id = account.id,
                username = username,
                password = Password(password, score, account.secureMessage != null),
                name = account.name ?: "",
                company = account.company.name,
                url = account.companyUrl?.toUri()
            )
        }

        fun create(d: AccountPreviewActivity.Companion.Default?): Bundle {
            val bundle = Bundle()
            // A null argument is stored as null, so initialState then returns null.
            bundle.putParcelable("mvrx:arg", d)
            return bundle
        }

        @JvmStatic
        override fun initialState(viewModelContext: ViewModelContext): AccountPreviewState? {
            // With no arguments or no "mvrx:arg" entry, the function returns null.
            val arg = viewModelContext.getInitialArgs()?.get("mvrx:arg") ?: return null
            // A Default prefills a new account; any other value is treated as the Pair from
            // createArguments, with an unchecked cast.
            return when (arg) {
                is AccountPreviewActivity.Companion.Default -> {
                    val d = arg as AccountPreviewActivity.Companion.Default
                    stateFromDefault(d)
                }
                else -> {
                    val (account, mode) = @Suppress("UNCHECKED_CAST") (arg as Pair<Account, AccountPreviewState.Mode>)
                    stateFromAccount(account).copy(mode = mode)
                }
            }
        }

        private fun stateFromDefault(d: AccountPreviewActivity.Companion.Default): AccountPreviewState {
            // Only these four fields are set; the id, password, mode and the rest keep the
            // defaults of AccountPreviewState.
            return AccountPreviewState(
                username = SimpleUsername(d.username ?: ""),
                name = d.name ?: "",
                company = d.company,
                url = d.url
            )
        }

        override fun create(
            viewModelContext: ViewModelContext,
            state: AccountPreviewState
        ): AccountPreviewViewModel? {
            // Each dependency comes from the injectable scope, falling back to the root Koin scope
            val cauc = scope.getOrNull<CreateAccountUseCase>() ?: koin.get<CreateAccountUseCase>()
            val uauc = scope.getOrNull<UpdateAccountUseCase>() ?: koin.get<UpdateAccountUseCase>()
            val dauc = scope.getOrNull<DeleteAccountUseCase>() ?: koin.get<DeleteAccountUseCase>()
            val cauc2 = scope.getOrNull<CreateAliasUseCase>() ?: koin.get<CreateAliasUseCase>()
            val dauc2 = scope.getOrNull<DeleteAliasUseCase>() ?: koin.get<DeleteAliasUseCase>()
            val encoder = scope.getOrNull<MessageEncoder>() ?: koin.get<MessageEncoder>()
            val suggestions = scope.getOrNull<GetAccountCompanySuggestions>()
                ?: koin.get<GetAccountCompanySuggestions>()
            // The arguments follow the constructor order: create, update and delete account, then
            // create and delete alias, the encoder and the suggestions.
            return AccountPreviewViewModel(state, cauc, uauc, dauc, cauc2, dauc2, encoder, suggestions)
        }
    }

}
