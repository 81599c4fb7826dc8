/*
 * Shows the getting-started screen for installing the extension, lets the user close it or request
 * an email about it, and reports the outcome. The fragment registers itself with its interactor
 * while resumed. The interactor asks the repository for the email and routes the result through
 * its presenter back to showSuccess or showFailure here. Success also records the INSTALL_EXT flow
 * as done in the shared state manager.
 */
package gardenor.ui.getting_started

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.gardenor.common.widget.NotificationToast
import gardenor.R
import gardenor.di.android.inject
import gardenor.ui.BaseFragment
import gardenor.widget.CompositeBadgeView

class GettingStartedInstallExtFragment : BaseFragment(), GettingStartedInstallExtDisplayListener {

    private val stateManager by inject<GettingStartedStateManager>()
    private val interactor = GettingStartedInstallExtInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.getting_started_install_ext_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.gsInstallExtButton).setOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<CompositeBadgeView>(R.id.gsInstallExtClose).setOnClickListener {
            requireActivity().onBackPressed()
        }

        // The request goes through the interactor, which needs attachView from onResume to have
        // run first, because its lateinit cancellables are created there.
        requireView().findViewById<Button>(R.id.gsInstallExtButton).setOnClickListener {
            interactor.sendInstallExtEmail()
        }
    }

    override fun onPause() {
        // Detaching cancels any pending email request, so its result is not delivered to a paused
        // fragment.
        interactor.detachView(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        interactor.attachView(this)
    }

    override fun showFailure() {
        requireView().findViewById<Button>(R.id.gsInstallExtButton).isEnabled = true
        NotificationToast(requireContext()).show(R.string.email_sent_failure_snackbar)
    }

    override fun showSuccess() {
        // This only has an effect when INSTALL_EXT is the current flow; the toast and back
        // navigation happen either way.
        stateManager.completeFlow(GettingStartedStateManager.Flow.INSTALL_EXT)
        NotificationToast(requireContext()).show(R.string.email_sent_success_snackbar)
        requireActivity().onBackPressed()
    }
}
