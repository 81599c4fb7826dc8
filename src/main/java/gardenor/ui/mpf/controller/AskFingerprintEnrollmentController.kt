/*
 * Shows a screen asking whether to enroll a fingerprint for the given master password, reusing the
 * base layout with no scanner attached. A counter stored in user settings records how many times
 * the prompt was postponed and chooses which negative button appears. "Yes" records approval,
 * resets the counter and opens the enrollment segment. Postponing or refusing notifies the
 * callback's onCancel.
 */
package gardenor.ui.mpf.controller

import android.view.View
import android.view.ViewGroup
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.Screen
import gardenor.app.SegmentHost
import gardenor.di.Injectable
import gardenor.drawable.getTintedDrawable
import gardenor.security.FingerprintException
import gardenor.security.FingerprintManager
import gardenor.security.FingerprintScanner
import gardenor.settings.UserSettings
import gardenor.settings.intDelegate
import gardenor.view.getThemeAttribute
import gardenor.view.setClickAction

/**
 * Asks the user whether they'd like to enroll their fingerprint for the given master password.
 * While the prompt has been postponed fewer than three times, the negative button postpones it
 * again and increments a counter preference; after that, the user is offered a plain "Yes" or "No".
 */
class AskFingerprintEnrollmentController(
    private val masterPassword: String,
    private val callback: Callback
) : BaseFingerprintController(), Injectable {

    /**
     * onCancel is called here on postpone or deny; onConfirm is never called by this class and is
     * only handed on to the enrollment segment.
     */
    interface Callback {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Built lazily on the first grant, reusing the same password and callback.
     */
    private val next by lazy {
        FingerprintEnrollmentController(masterPassword, callback)
    }

    private val analytics by lazy { scope.get<Analytics>() }

    // Falls back to the root scope when the segment's scope has no settings
    private var dismissed: Int by intDelegate(scope.getOrNull<UserSettings>() ?: koin.rootScope.get<UserSettings>(),
        "biometric.enrollment.asked")

    /**
     * A null scanner makes the base class skip scanning and the touch prompt.
     */
    override val fingerprintScanner: FingerprintScanner? = null
    /**
     * With no scanner, an error report is treated as an illegal state.
     */
    override fun onError(e: FingerprintException) {
        throw IllegalStateException()
    }

    override fun onAttach(host: SegmentHost) {
        super.onAttach(host)
        analytics.trackScreen(Screen.FINGERPRINT_PROMPT)
    }

    override fun onCreateView(container: ViewGroup): View {
        val view = super.onCreateView(container)
        with(icon) {
            badge.icon = context.getDrawable(R.drawable.ic_fingerprint)
            badge.iconSize = context.resources.getDimensionPixelSize(R.dimen.badge_large_icon_size)
            badge.color = getThemeAttribute(R.attr.colorOnSurface400DefaultMedium)
            badge.background = context.getTintedDrawable(R.drawable.circle_surface050, R.attr.colorSurface800)
        }
        title.setText(R.string.biometricauthentication_associate_MK_title)
        positiveButton.setText(android.R.string.yes)
        positiveButton.setClickAction { onGranted() }
        // With a counter of 0, 1 or 2 the user can postpone; after three postponements the counter
        // is 3, and from then on the prompt offers a plain "No".
        if (dismissed < 3) {
            message.setText(R.string.biometricauthentication_first_time_associate_MK_description)
            negativeButton.setText(R.string.biometricauthentication_first_time_associate_MK_button)
            negativeButton.setClickAction { onLater() }
        } else {
            message.setText(R.string.biometricauthentication_third_time_associate_MK_description)
            negativeButton.setText(android.R.string.no)
            negativeButton.setClickAction { onDenied() }
        }
        return view
    }

    /**
     * The callback is notified first, then the stored count rises by one, for example from 2 to 3.
     */
    private fun onLater() {
        callback.onCancel()
        dismissed += 1
    }

    /**
     * Resetting to 0 means a later prompt starts again with three chances to postpone.
     */
    private fun onDenied() {
        fingerprintManager.userApproval = FingerprintManager.Approval.DENIED
        dismissed = 0
        callback.onCancel()
    }

    /**
     * Approval is stored before the enrollment segment is shown; the counter resets as it does on
     * denial.
     */
    private fun onGranted() {
        fingerprintManager.userApproval = FingerprintManager.Approval.GRANTED
        segmentHost?.showSegment(next)
        dismissed = 0
    }
}
