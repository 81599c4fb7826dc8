/*
 * Unlocks the app either with a master password or with a fingerprint, each driven by its own
 * fragment-scoped view model whose unlocked Async state the fragment observes. Password edits go
 * into the password view model, and the keyboard GO action or the validate button submits them. A
 * fingerprint match hands the master password to the fingerprint view model instead. A Success on
 * either path calls finishUnlock, which tells the host activity through Contract and marks the
 * LockScreenManager unlocked. The scanner lives in an observable property that onResume sets or
 * clears, and errors from both paths become messages shown with a shake animation.
 */
package gardenor.ui.lockscreen

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.fragmentViewModel
import com.airbnb.mvrx.withState
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_lockscreen.*
import kotlinx.android.synthetic.main.layout_fingerprint_view.view.*
import gardenor.R
import gardenor.animation.scaleFadeIn
import gardenor.animation.shake
import gardenor.api.Session
import gardenor.di.android.inject
import gardenor.exception.InvalidPasswordException
import gardenor.exception.GardenorSecurityException
import gardenor.security.FingerprintException
import gardenor.security.FingerprintInvalidatedException
import gardenor.security.FingerprintManager
import gardenor.security.FingerprintScanner
import gardenor.security.UnknownFingerprintException
import gardenor.security.createAndStart
import gardenor.security.lockscreen.LockScreenManager
import gardenor.ui.BaseFragment
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.logError
import gardenor.utils.toUri
import gardenor.view.gone
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction
import gardenor.view.runDebounced

/**
 * Fragment that is displayed to allow the user to unlock his or her account using fingerprint or
 * master password.
 */
class LockScreenFragment : BaseFragment(R.layout.fragment_lockscreen) {

    /**
     * Implemented by the host activity; finishUnlock casts the activity to it and skips the call
     * when the activity does not implement it.
     */
    interface Contract {
        fun unlock()
    }

    /**
     * Both view models are scoped to this fragment, so each unlock path keeps its own independent
     * state.
     */
    private val masterPasswordViewModel by fragmentViewModel(MasterPasswordUnlockViewModel::class)
    private val fingerprintViewModel by fragmentViewModel(FingerprintUnlockViewModel::class)

    // Managers
    private val fingerprintManager by inject<FingerprintManager>()
    private val lockScreenManager by inject<LockScreenManager>()

    // Session
    private val session by inject<Session>()

    // Fingerprint scanner
    private var scanner by Delegates.observable<FingerprintScanner?>(null) { _, oldScanner, newScanner ->
        if (newScanner == null)
            // Clearing the scanner hides the fingerprint view; only a null to non-null change
            // animates it in, so swapping one scanner for another leaves the view untouched.
            fingerprintView.gone()
        else if (oldScanner == null)
            fingerprintView.scaleFadeIn().setStartDelay(500).start()

        // The old scanner is stopped before the new one starts, and createAndStart ties the new
        // one to the fragment lifecycle.
        oldScanner?.stop()
        newScanner?.createAndStart(lifecycle)
    }

    /**
     * Fingerprint callback.
     */
    private val fingerprintCallback = object : FingerprintManager.Callback {
        // The scanner yields the master password, which is unlocked through the fingerprint view
        // model rather than through the password field.
        override fun onSuccess(masterPassword: String) {
            fingerprintViewModel.unlock(masterPassword)
        }

        override fun onError(e: FingerprintException) {
            showFingerprintError(e)
        }
    }

    /**
     * Initializes the views.
     */
    private fun initializeViews() {
        // Set the master password field listeners
        masterPassword.setAfterTextChanged {
            // Each edit is stored in view model state; the password subscription in onViewCreated
            // then writes that value back into the field.
            masterPasswordViewModel.setPassword(it.toString())
        }

        masterPassword.editText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                // Only the GO action submits and consumes the event; other actions return false so
                // default handling runs.
                EditorInfo.IME_ACTION_GO -> {
                    masterPasswordViewModel.submit(); true
                }
                else -> false
            }
        }

        // Set the validate button listeners
        validateButton.setClickAction {
            // Reads the current state snapshot; an empty password shakes the field instead of
            // submitting.
            withState(masterPasswordViewModel) {
                if (it.password.isNotEmpty()) masterPasswordViewModel.submit()
                else masterPassword.shake().start()
            }
        }

        // Handle the forgot password button
        forgotPassword.setClickAction {
            val url = "https://account.example"

            WebViewActivity.start(requireContext(), "", url.toUri(), false)
        }

        // Handle the disconnect button
        logoutButton.setClickAction {
            session.logout()
        }
    }

    /**
     * Notifies the activity and the lock screen manager of the unlock.
     */
    private fun finishUnlock() {
        (requireActivity() as? Contract)?.unlock()
        // The activity is notified first, then the manager records the unlocked state.
        lockScreenManager.setUnlocked(true)
    }

    override fun onResume() {
        super.onResume()

        // Initialize fingerprint
        fingerprintView.text = null

        // A scanner runs only when the hardware is ready, a fingerprint is enrolled and the user
        // has not denied its use; otherwise clearing the scanner stops any running one and hides
        // the view.
        if (fingerprintManager.isReady &&
            fingerprintManager.isEnrolled && fingerprintManager.userApproval != FingerprintManager.Approval.DENIED
        ) {
            // Create and start the fingerprint scanner if none is running
            if (scanner == null) {
                scanner = fingerprintManager.authenticate(fingerprintCallback)
            }
        } else {
            scanner = null
        }
    }

    /**
     * Displays a master password error.
     */
    private fun showPasswordError(e: Throwable) {
        logError(e)

        // Invalid passwords get a fixed message, security exceptions describe themselves, and
        // anything else falls back to the generic error.
        masterPasswordError.text = when (e) {
            is InvalidPasswordException -> getString(R.string.master_password_invalid)
            is GardenorSecurityException -> e.describe(requireContext())
            else -> getString(R.string.unknown_error)
        }

        masterPassword.shake().start()
    }

    /**
     * Displays a fingerprint error.
     */
    private fun showFingerprintError(e: Throwable) {
        // Every error is logged first; an unmatched type or a FingerprintException with a null
        // message ends up as the generic error through the elvis fallback below.
        logError(e)

        // Special case for the invalidation of the fingerprint - nothing to display
        if (e is FingerprintInvalidatedException) {
            // Clearing the scanner hides the fingerprint view and stops scanning, leaving only the
            // password path.
            scanner = null
            return
        }

        // Describe and show the error
        fingerprintView.error = when (e) {
            is UnknownFingerprintException -> getString(R.string.fingerprint_popup_unsuccess)
            is FingerprintException -> e.message
            is InvalidPasswordException -> {
                // Something is wrong, reset the fingerprint
                fingerprintManager.reset()
                // An invalid password on the fingerprint path means the stored fingerprint data no
                // longer unlocks, so it is reset before showing the generic error.
                getString(R.string.unknown_error)
            }
            is GardenorSecurityException -> e.describe(requireContext())
            else -> null
        } ?: getString(R.string.unknown_error)

        // shake fingerprint icon
        fingerprintView.icon.shake().start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Subscribe to the password changes
        masterPasswordViewModel.selectSubscribe(MasterPasswordUnlockViewModel.State::password) { password ->
            masterPasswordError.text = null
            // Any shown error is cleared whenever the password changes, then the state value is
            // written back into the field.
            masterPassword.runDebounced { it.text = password }
        }

        // Subscribe to master password unlock status changes
        masterPasswordViewModel.selectSubscribe(MasterPasswordUnlockViewModel.State::unlocked) { async ->
            masterPasswordError.text = null

            // On Success the fragment unlocks at once; otherwise Loading shows the loader and
            // disables the button, and Fail re-enables it and shows the error.
            if (async is Success) finishUnlock()
            else {
                masterPassword.setLoading(async is Loading)
                validateButton.isEnabled = async !is Loading

                if (async is Fail) showPasswordError(async.error)
            }
        }

        // Subscribe to fingerprint unlock status changes
        fingerprintViewModel.selectSubscribe(FingerprintUnlockViewModel.State::unlocked) { async ->
            if (async is Success) finishUnlock()
            else {
                // While the fingerprint unlock is loading, the password field and button are
                // disabled so both paths cannot run at once, and the success text serves as the
                // loading message.
                fingerprintView.setLoading(async is Loading)
                masterPassword.isEnabled = async !is Loading
                validateButton.isEnabled = async !is Loading

                if (async is Loading) {
                    fingerprintView.text = getString(R.string.fingerprint_popup_success)
                } else if (async is Fail) showFingerprintError(async.error)
            }
        }

        // Initialize the views
        initializeViews()
    }
}
