/*
 * Picks one authentication segment the first time a view is created and forwards its lifecycle,
 * back-press and attach calls to that segment. The choice depends on whether the fingerprint
 * manager is usable: a FingerprintAuthenticationController if so, otherwise a
 * MasterPasswordAuthenticationController. Both are given the same Callback.
 */
package gardenor.ui.mpf.controller

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import gardenor.app.Segment
import gardenor.app.SegmentHost
import gardenor.di.Injectable
import gardenor.di.inject
import gardenor.security.FingerprintManager
import gardenor.security.MessageDecoder

class DefaultAuthenticationController(private val callback: Callback) : Segment, Injectable {

    private val fingerprintManager by inject<FingerprintManager>()

    private lateinit var segment: Segment

    /**
     * Every forwarding method needs onCreateView to have run first, because reading the unset
     * lateinit segment throws.
     */
    override fun onBackPressed(): Boolean {
        return segment.onBackPressed()
    }

    override fun onPause() {
        return segment.onPause()
    }

    override fun onResume() {
        return segment.onResume()
    }

    override fun onDestroy() {
        return segment.onDestroy()
    }

    override fun onCreateView(group: ViewGroup): View? {
        // The delegate is chosen only once, so later view creations reuse it even if the
        // fingerprint state has changed since.
        if (!::segment.isInitialized) {
            // Fingerprint is offered only when it is ready, enrolled and not refused by the user
            segment = if (fingerprintManager.isReady && fingerprintManager.isEnrolled && fingerprintManager.userApproval != FingerprintManager.Approval.DENIED) {
                FingerprintAuthenticationController(callback)
            } else {
                MasterPasswordAuthenticationController(callback)
            }
        }

        return segment.onCreateView(group)
    }

    override fun onAttach(host: SegmentHost) {
        segment.onAttach(host)
    }

    override fun onDetach() {
        segment.onDetach()
    }

    override fun getLifecycle(): Lifecycle {
        return segment.lifecycle
    }

    /**
     * Both implementations shown call onSuccess with the decoder produced after unlocking, and
     * call onCancel when the user presses cancel.
     */
    interface Callback {
        fun onSuccess(decoder: MessageDecoder)

        fun onCancel()
    }
}
