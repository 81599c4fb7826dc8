/*
 * Registers a fingerprint under the given key name, using a scanner lazily created by
 * fingerprintManager.enroll with this controller as its callback. On success, the user approval is
 * set to GRANTED, the callback is confirmed and an analytics event is tracked. Cancel goes to
 * callback.onCancel, and scan errors are shown in place.
 */
package gardenor.ui.mpf.controller

import android.view.View
import android.view.ViewGroup
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.SetFingerprintLinkEvent
import gardenor.di.Injectable
import gardenor.di.inject
import gardenor.security.FingerprintException
import gardenor.security.FingerprintManager
import gardenor.security.FingerprintScanner
import gardenor.security.UnknownFingerprintException
import gardenor.utils.logError
import gardenor.view.gone
import gardenor.view.setClickAction

internal class FingerprintEnrollmentController(keyName: String, private val callback: AskFingerprintEnrollmentController.Callback) : BaseFingerprintController(), Injectable, FingerprintManager.Callback {

    private val showTouchPrompt by inject<Analytics>()

    override val fingerprintScanner: FingerprintScanner by lazy { fingerprintManager.enroll(keyName, this) }

    override fun onSuccess(s: String) {
        super.onSuccess(s)
        // DefaultAuthenticationController only turns away DENIED, so once approval is GRANTED it
        // offers fingerprint unlock whenever the manager is ready and enrolled.
        fingerprintManager.userApproval = FingerprintManager.Approval.GRANTED

        callback.onConfirm()
        showTouchPrompt.trackEvent(SetFingerprintLinkEvent())
    }

    override fun onCreateView(group: ViewGroup): View {
        return super.onCreateView(group).apply {
            title.setText(R.string.common_fingerprint_verification_title_registration)
            // Enrollment offers no alternative path, so only the cancel button stays visible.
            positiveButton.gone()
            negativeButton.setText(R.string.cancel)

            negativeButton.setClickAction { onCancelClicked() }
        }
    }

    override fun onError(e: FingerprintException) {
        // Unlike unlock, there is no invalidated-fingerprint fallback here. Every error other than
        // an unknown finger is logged and shows its message, or unknown_error when the message is
        // null.
        val message = when (e) {
            is UnknownFingerprintException -> context.getString(R.string.fingerprint_popup_unsuccess)
            else -> logError(e).run { e.message ?: context.getString(R.string.unknown_error) }
        }

        showError(message)
    }

    private fun onCancelClicked() {
        callback.onCancel()
    }
}
