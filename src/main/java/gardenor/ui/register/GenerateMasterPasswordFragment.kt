/*
 * Collects a new master password plus its confirmation, scores the password in the background and
 * only lets a scored, acceptable, confirmed password through. Each edit of the password field is
 * pushed into passwordSubject; the reactive chain built in onViewCreated debounces it, runs the
 * injected validator and writes the result into passwordScore, whose setter updates the hint and
 * error views. Edits to either field also rerun validateConfirmation, so the mismatch message
 * stays current. The submit button reads passwordScore and both fields, then either hands the
 * password to a host activity implementing Contract or shakes the field at fault.
 */
package gardenor.ui.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import gardenor.R
import gardenor.analytics.Screen
import gardenor.analytics.ShowMasterKeyEvent
import gardenor.animation.shake
import gardenor.api.Session
import gardenor.di.android.inject
import gardenor.ui.BaseFragment
import gardenor.ui.common.PasswordTextInput
import gardenor.utils.Optional
import gardenor.utils.emit
import gardenor.utils.logError
import gardenor.utils.subscribeAsResult
import gardenor.view.invisible
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction
import gardenor.view.show
import gardenor.widget.setOnDebouncedClickListener

class GenerateMasterPasswordFragment : BaseFragment(R.layout.master_key_generate_fragment) {

    /**
     * Fed by the password field's text watcher; a PublishSubject does not replay, so only text
     * typed after the subscription in onViewCreated gets scored.
     */
    private val passwordSubject: Subject<String> = PublishSubject.create()
    var passwordScore: MasterPasswordScore? = null
        set(score) {
            // The setter calls requireView, so it must only be assigned while the view exists; the
            // subscriber and doOnError assign it on the main thread.
            field = score

            requireView().findViewById<MasterPasswordHintView>(R.id.tooltip).score = score

            requireView().findViewById<TextView>(R.id.masterPasswordError).text = when (score) {
                // Null means no score yet (empty password, pending validation or a failed check),
                // so any error state is cleared rather than shown.
                null -> {
                    requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).setErrorState(false)
                    null
                }
                // Only COMPROMISED and WEAK show the error text here; the submit button applies
                // its own check through isNotAcceptable.
                MasterPasswordScore.COMPROMISED,
                MasterPasswordScore.WEAK -> {
                    requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).setErrorState(true)
                    getString(R.string.generateSecureCodePopupPassValidationMasterKey)
                }
                else -> {
                    requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).setErrorState(false)
                    null
                }
            }
        }
    private val validator by inject<MasterPasswordValidator>()
    private val session by inject<Session>()

    /**
     * Recomputes the confirmation error from the current contents of both fields, so it gives the
     * same result whichever field changed.
     */
    private fun validateConfirmation() {
        val passwordInput = requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword)
        val passwordConfirmationInput =
            requireView().findViewById<MasterPasswordTextInput>(R.id.masterPasswordConfirmation)
        val passwordConfirmationError = requireView().findViewById<TextView>(R.id.masterPasswordConfirmationError)
        val password = passwordInput.text
        val passwordConfirmation = passwordConfirmationInput.text

        // A mismatch is reported only once both fields have text; an empty field on either side
        // clears the error, so nothing is flagged before the user starts confirming.
        if (password.isNotEmpty() && passwordConfirmation.isNotEmpty()) {
            // TextUtils.equals compares the characters, so "abc" against "abd" sets the error,
            // while "abc" against "abc" clears it.
            if (!TextUtils.equals(password, passwordConfirmation)) {
                requireView().findViewById<MasterPasswordTextInput>(R.id.masterPasswordConfirmation)
                    .setErrorState(true)
                passwordConfirmationError.text =
                    getString(R.string.generateSecureCodePopupDoesntMatchMasterKey)
            } else {
                requireView().findViewById<MasterPasswordTextInput>(R.id.masterPasswordConfirmation)
                    .setErrorState(false)
                passwordConfirmationError.text = null
            }
        } else {
            requireView().findViewById<MasterPasswordTextInput>(R.id.masterPasswordConfirmation)
                .setErrorState(false)
            passwordConfirmationError.text = null
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MasterPasswordHintView>(R.id.tooltip)
            .setHint(R.string.generateSecureCodePopupStartToTypeMasterKey)

        // Submission needs three things: a non-empty password, a score that has arrived and is
        // acceptable, and a matching non-empty confirmation. A missing or rejected score shakes
        // the password field; a bad confirmation shakes the confirmation field.
        requireView().findViewById<Button>(R.id.button).setClickAction { button ->
            val password = requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).text
            val passwordConfirmation =
                requireView().findViewById<MasterPasswordTextInput>(R.id.masterPasswordConfirmation).text
            val score = passwordScore

            when {
                password.isNotEmpty() && score != null && !score.isNotAcceptable() -> {
                    if (passwordConfirmation.isNotEmpty() && TextUtils.equals(password, passwordConfirmation)) {
                        // The button is disabled before handing off, so repeated taps cannot
                        // submit twice; the score subscriber enables it again on the next scoring
                        // result.
                        button.isEnabled = false
                        (activity as? Contract)?.onPasswordSubmitted(
                            this,
                            requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).text.toString()
                        )
                    } else {
                        requireView().findViewById<MasterPasswordTextInput>(R.id.masterPasswordConfirmation)
                            .shake().start()
                    }
                }
                else -> requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).shake().start()
            }
        }

        requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword)
            .passwordVisibilityListener = object : PasswordTextInput.PasswordVisibilityListener {
                override fun onVisibilityChanged(showingPassword: Boolean) {
                    // Only revealing the password is tracked, not hiding it.
                    if (showingPassword)
                        analytics.trackEvent(ShowMasterKeyEvent(Screen.CREATE_MASTER_KEY))
                }
            }

        requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).editText
            .setOnFocusChangeListener { _, focus ->
                requireView().findViewById<MasterPasswordHintView>(R.id.tooltip).animateVisibility(focus)
                // The weak-password error is hidden while the field has focus and shown again when
                // focus leaves, with the hint tooltip appearing and disappearing alongside it.
                if (focus) {
                    requireView().findViewById<TextView>(R.id.masterPasswordError).invisible()
                } else {
                    requireView().findViewById<TextView>(R.id.masterPasswordError).show()
                }
            }

        requireView().findViewById<MasterPasswordTextInput>(R.id.masterPassword).editText
            .setAfterTextChanged { password ->
                passwordSubject.emit(password.toString())
                // A password edit can turn a matching confirmation into a mismatch, or the
                // reverse, so the confirmation is checked again here as well.
                validateConfirmation()
            }

        requireView().findViewById<MasterPasswordTextInput>(R.id.masterPasswordConfirmation).editText
            .setAfterTextChanged {
                validateConfirmation()
            }

        val logoutBackUp = requireView().findViewById<Button>(R.id.generateMasterPasswordLogout)
        logoutBackUp.setOnDebouncedClickListener {
            (activity as? LogoutProvider)?.logout()
        }

        // doOnEach disables the button on every keystroke, so a stale score cannot be submitted.
        // Debounce then waits 300 ms of quiet, so typing "a", "ab" and "abc" within that window
        // scores only "abc". switchMapSingle drops a pending validation when newer text arrives.
        passwordSubject
            .doOnEach { requireView().findViewById<Button>(R.id.button).isEnabled = false }
            .debounce(DEBOUNCE_TIMEOUT, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .switchMapSingle { password ->
                if (password.isEmpty()) {
                    // An empty password skips the validator and yields an empty Optional, which
                    // clears the score and restores the starting hint.
                    Single.just(Optional(null))
                } else {
                    // The validator's Single may finish off the main thread, hence the second
                    // observeOn before any views are touched.
                    validator.validate(password).map { Optional(it) }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { exception ->
                requireView().findViewById<Button>(R.id.button).isEnabled = true
                // On a validator error the UI is reset to an unscored state, and retry then
                // resubscribes, so later keystrokes are still scored.
                logError(exception)
                passwordScore = null
                requireView().findViewById<MasterPasswordHintView>(R.id.tooltip).setHint(R.string.unknown_error)
            }
            .retry()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribeAsResult { result ->
                requireView().findViewById<Button>(R.id.button).isEnabled = true

                if (result.isSuccess) {
                    // An absent info means the password was empty, not that validation failed.
                    val (info) = result.getOrThrow()
                    passwordScore = info?.score

                    if (info == null) {
                        requireView().findViewById<MasterPasswordHintView>(R.id.tooltip)
                            .setHint(R.string.generateSecureCodePopupStartToTypeMasterKey)
                    } else {
                        requireView().findViewById<MasterPasswordHintView>(R.id.tooltip).setHint(info.hint)
                    }
                }

                // A failure result gets the same reset as doOnError: no score and a generic error
                // hint.
                result.exceptionOrNull()?.let { exception ->
                    logError(exception)

                    passwordScore = null
                    requireView().findViewById<MasterPasswordHintView>(R.id.tooltip).setHint(R.string.unknown_error)
                }
            }
    }

    /**
     * Implemented by the host activity, which receives the confirmed password as a plain String.
     */
    interface Contract {
        fun onPasswordSubmitted(fragment: GenerateMasterPasswordFragment, password: String)
    }

    private companion object {
        /**
         * Milliseconds of typing inactivity before a password is scored.
         */
        private const val DEBOUNCE_TIMEOUT = 300L
    }
}
