/*
 * Unlocks with a fingerprint. The lazily built scanner reports back to this object as its
 * FingerprintManager.Callback. A successful scan string is passed to GetMessageDecoderUsecase, and
 * a spinner runs in the mini icon while it works. A decoded MessageDecoder goes to the callback.
 * An InvalidPasswordException or an invalidated fingerprint hands the host over to a
 * MasterPasswordAuthenticationController, and other failures are shown as error text on this
 * screen.
 */
package gardenor.ui.mpf.controller

import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.Screen
import gardenor.app.SegmentHost
import gardenor.di.Injectable
import gardenor.di.inject
import gardenor.drawable.progress.IndeterminateCircularProgressDrawable
import gardenor.exception.InvalidPasswordException
import gardenor.exception.GardenorSecurityException
import gardenor.security.FingerprintException
import gardenor.security.FingerprintInvalidatedException
import gardenor.security.FingerprintManager
import gardenor.security.FingerprintScanner
import gardenor.security.MessageDecoder
import gardenor.security.UnknownFingerprintException
import gardenor.ui.lockscreen.GetMessageDecoderUsecase
import gardenor.utils.getThemeColor
import gardenor.utils.logError
import gardenor.utils.subscribeAsResult
import gardenor.view.setClickAction

internal class FingerprintAuthenticationController(private val callback: DefaultAuthenticationController.Callback) : BaseFingerprintController(), Injectable, FingerprintManager.Callback {

    private val messageDecoderUsecase by inject<GetMessageDecoderUsecase>()

    private val showTouchPrompt by inject<Analytics>()

    /**
     * The scanner is created on first access, so authenticate is called with this controller as
     * its callback only when something first reads it.
     */
    override val fingerprintScanner: FingerprintScanner by lazy { fingerprintManager.authenticate(this) }

    override fun onCreateView(group: ViewGroup): View {
        return super.onCreateView(group).apply {
            positiveButton.setClickAction { switchToMasterPassword() }
            negativeButton.setClickAction { onCancelClicked() }
            title.setText(R.string.common_fingerprint_verification_title_use)
            positiveButton.setText(R.string.common_fingerprint_use_password)
            negativeButton.setText(R.string.cancel)
        }
    }

    override fun onDetach() {
        (icon.mini.icon as? Animatable)?.stop()
        icon.mini.icon = null
        icon.mini.background = null

        super.onDetach()
    }

    override fun onSuccess(s: String) {
        super.onSuccess(s)

        icon.mini.icon = IndeterminateCircularProgressDrawable(context).apply { start() }
        icon.mini.background = context.getDrawable(R.drawable.circle_surface100)
        icon.mini.color = getThemeColor(context, R.attr.colorOnSurface100Default)

        // The result is delivered on the main thread, and AutoDispose ties the subscription to
        // this controller's lifecycle so that it is disposed when that lifecycle ends.
        messageDecoderUsecase.getMessageDecoder(s)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<MessageDecoder>(AndroidLifecycleScopeProvider.from(this)))
                .subscribeAsResult { result ->
                    result.onSuccess { callback.onSuccess(it) }

                    result.onFailure {
                        when (it) {
                            is InvalidPasswordException -> {
                                // The decoder rejected the scan's secret, so the fingerprint state
                                // is reset before falling back to master password entry.
                                fingerprintManager.reset()
                                // When segmentHost is null, no fallback screen is shown.
                                segmentHost?.showSegment(MasterPasswordAuthenticationController(callback))
                            }
                            else -> showError(if (it is GardenorSecurityException) it.localizedMessage else logError(it).run { context.getString(R.string.unknown_error) })
                        }
                    }
                }
    }

    override fun onError(e: FingerprintException) {
        // An unrecognised finger shows a retry message and keeps this screen. An invalidated
        // fingerprint switches to master password and returns without any error text. Other
        // exceptions are logged and show their message, or unknown_error when that message is
        // null.
        val message = when (e) {
            is UnknownFingerprintException -> context.getString(R.string.fingerprint_popup_unsuccess)
            is FingerprintInvalidatedException -> {
                segmentHost?.showSegment(MasterPasswordAuthenticationController(callback))
                return
            }
            else -> logError(e).run { e.message ?: context.getString(R.string.unknown_error) }
        }

        showError(message)
    }

    override fun onAttach(host: SegmentHost) {
        super.onAttach(host)

        // The FINGERPRINT_SCANNER screen is recorded on every attach, not only the first.
        showTouchPrompt.trackScreen(Screen.FINGERPRINT_SCANNER)
    }

    private fun onCancelClicked() {
        callback.onCancel()
    }

    private fun switchToMasterPassword() {
        segmentHost?.showSegment(MasterPasswordAuthenticationController(callback))
    }
}
