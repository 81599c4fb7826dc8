/*
 * Prompts for the master password, checks it by asking a use case for a message decoder built from
 * that password, and reports the result through the callback. onCreateView wires the views, and
 * both the validate button and the keyboard's Go action lead to onPositiveClick. That method locks
 * the input, subscribes on the main thread until the lifecycle ends, and then branches into
 * handleDecodedMessage or showError. On success, a fingerprint enrollment segment may be shown
 * before callback.onSuccess. Analytics records the screen, password reveals, validation outcomes
 * and cancellations.
 */
package gardenor.ui.mpf.controller

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import gardenor.R
import gardenor.analytics.AbandonMasterKeyEvent
import gardenor.analytics.Analytics
import gardenor.analytics.Event
import gardenor.analytics.Screen
import gardenor.analytics.ShowMasterKeyEvent
import gardenor.analytics.ValidateMasterKeyEvent
import gardenor.animation.shake
import gardenor.app.AbstractSegment
import gardenor.app.SegmentHost
import gardenor.di.Injectable
import gardenor.di.inject
import gardenor.exception.InvalidPasswordException
import gardenor.exception.GardenorSecurityException
import gardenor.security.FingerprintManager
import gardenor.security.MessageDecoder
import gardenor.ui.common.PasswordTextInput
import gardenor.ui.lockscreen.GetMessageDecoderUsecase
import gardenor.ui.mpf.MasterPasswordTextInput
import gardenor.utils.logError
import gardenor.utils.subscribeAsResult
import gardenor.view.gone
import gardenor.view.getThemeAttribute
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction
import gardenor.view.setSoftInputVisible
import gardenor.view.show
import gardenor.widget.CompositeBadgeView

/**
 * A titleRes or messageRes of 0, the default, hides that text view. askBeforeEnrollment picks
 * between asking about fingerprint enrollment and starting enrollment directly.
 */
class MasterPasswordAuthenticationController(
    private val callback: DefaultAuthenticationController.Callback,
    @StringRes private val titleRes: Int = 0,
    @StringRes private val messageRes: Int = 0,
    private val askBeforeEnrollment: Boolean = true
) : AbstractSegment(), Injectable {

    /**
     * These are assigned only in onCreateView, so any method that reads them, including onDetach,
     * requires that the view was created first.
     */
    private lateinit var password: MasterPasswordTextInput
    private lateinit var error: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button

    private val fingerprintManager: FingerprintManager by inject()
    /**
     * This is a use case that produces a MessageDecoder for a given password, not a decoder
     * itself.
     */
    private val messageDecoder: GetMessageDecoderUsecase by inject()
    private val analytics: Analytics by inject()

    override fun onCreateView(container: ViewGroup): View {
        super.onCreateView(container)

        val layoutInflater = LayoutInflater.from(container.context)
        val view = layoutInflater.inflate(R.layout.view_master_password_authentication, container, false)

        val iconView = view.findViewById<CompositeBadgeView>(android.R.id.icon)
        val titleView = view.findViewById<TextView>(android.R.id.title)
        val messageView = view.findViewById<TextView>(android.R.id.message)
        password = view.findViewById(android.R.id.edit)
        error = view.findViewById(R.id.error)
        positiveButton = view.findViewById(com.gardenor.application.R.id.buttonPositive)
        negativeButton = view.findViewById(com.gardenor.application.R.id.buttonNegative)

        positiveButton.setClickAction { onPositiveClick() }
        negativeButton.setClickAction { cancelAuthentication() }

        // Any edit clears the previous error text and error styling, so a failure message lasts
        // only until the user starts retyping.
        password.editText.setAfterTextChanged {
            error.text = null
            password.setErrorState(false)
        }

        iconView.badge.icon = iconView.context.getDrawable(R.drawable.ic_logo)
        iconView.badge.color = iconView.getThemeAttribute(R.attr.colorPrimaryMain)
        iconView.badge.iconSize = iconView.context.resources.getDimensionPixelSize(R.dimen.icon_xxlarge_size)
        iconView.badge.setBackground(null)
        // Resource ids are positive, so the 0 default falls to the branch that hides the view.
        if(titleRes > 0) {
            titleView.show()
            titleView.setText(titleRes)
        } else titleView.gone()
        if(messageRes > 0) {
            messageView.show()
            messageView.setText(messageRes)
        } else messageView.gone()
        password.isPasswordShown = false
        positiveButton.setText(R.string.masterkey_button_validate)
        negativeButton.setText(android.R.string.cancel)

        // Go is routed through performClick so that it runs the same path as tapping validate.
        // Returning false for other actions leaves them to the default handling.
        password.editText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    positiveButton.performClick()
                    true
                }
                else -> false
            }
        }

        // Only revealing the password is tracked; hiding it sends no event.
        password.passwordVisibilityListener = object : PasswordTextInput.PasswordVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean) {
                if (visible) {
                    analytics.trackEvent(ShowMasterKeyEvent(Screen.MASTER_KEY_PROMPT))
                }
            }
        }

        return view
    }

    override fun onAttach(host: SegmentHost) {
        super.onAttach(host)

        analytics.trackScreen(Screen.MASTER_KEY_PROMPT)
    }

    override fun onDetach() {
        // The listener is cleared so that reveal events stop once the segment is no longer
        // attached.
        password.passwordVisibilityListener = null

        super.onDetach()
    }

    private fun cancelAuthentication() {
        // The cancel button is not disabled while validation runs, so a cancel during loading
        // would otherwise leave the input and button locked.
        positiveButton.isEnabled = true
        password.isEnabled = true
        callback.onCancel()
        analytics.trackEvent(AbandonMasterKeyEvent())
    }

    private fun onPositiveClick() {
        val pw = password.text.toString()
        // An empty password only shakes the field and sends no request.
        if (pw.isEmpty()) {
            password.shake().start()
        } else {
            // Disabling the input and button blocks duplicate submissions while the decoder
            // request is pending.
            password.setLoading(true)
            password.isEnabled = false
            positiveButton.isEnabled = false

            // observeOn moves the result onto the main thread for view updates. AutoDispose ends
            // the subscription with this segment's lifecycle, so a late result does not touch
            // views that are gone.
            messageDecoder
                .getMessageDecoder(pw)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribeAsResult { result ->
                    password.setLoading(false)
                    // The controls are unlocked before branching, so both success and failure
                    // leave the form editable.
                    password.isEnabled = true
                    positiveButton.isEnabled = true
                    result.onSuccess {
                        handleDecodedMessage(pw, it)
                        analytics.trackEvent(ValidateMasterKeyEvent(Event.Status.SUCCESS))
                    }
                    result.onFailure {
                        showError(it)
                        analytics.trackEvent(ValidateMasterKeyEvent(Event.Status.fromThrowable(it)))
                    }
                }
        }
    }

    private fun handleDecodedMessage(pw: String, messageDecoder: MessageDecoder) {
        // The typed password is cleared from the field once it has been accepted.
        password.clear()
        // Offer fingerprint enrollment first when the device supports it and the user has not refused it
        if (fingerprintManager.isReady
            && !fingerprintManager.isEnrolled
            && fingerprintManager.userApproval != FingerprintManager.Approval.DENIED) {
            // Both confirming and cancelling lead to onSuccess with the same decoder, so the
            // enrollment choice never changes the authentication result.
            val enrollmentCallback = object : AskFingerprintEnrollmentController.Callback {
                override fun onConfirm() {
                    callback.onSuccess(messageDecoder)
                }

                override fun onCancel() {
                    callback.onSuccess(messageDecoder)
                }
            }

            // The plaintext password is passed to the enrollment segment, which needs it to set up
            // fingerprint unlock.
            segmentHost?.showSegment(
                if (askBeforeEnrollment) {
                    AskFingerprintEnrollmentController(pw, enrollmentCallback)
                } else {
                    FingerprintEnrollmentController(pw, enrollmentCallback)
                }
            )
        } else {
            callback.onSuccess(messageDecoder)
        }
        // The keyboard is hidden in both branches after the result has been handed off.
        password.editText.setSoftInputVisible(false)
    }

    private fun showError(throwable: Throwable) {
        password.setErrorState(true)
        // InvalidPasswordException also shakes the field. Other security exceptions supply their
        // own description. Any other error is logged and shown only as a generic message.
        error.text = when(throwable) {
            is InvalidPasswordException -> {
                password.shake().start()
                throwable.describe(context)
            }
            is GardenorSecurityException -> throwable.describe(context)
            else -> {
                logError(throwable)
                context.getString(R.string.unknown_error)
            }
        }
    }

}
