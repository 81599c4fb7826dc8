/*
 * Shows the master key onboarding screen and hands its two actions to the host activity: the main
 * button requests key generation through Contract, and the logout button, debounced against
 * repeated taps, calls LogoutProvider.
 */
package gardenor.ui.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import gardenor.R
import gardenor.api.Session
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
import gardenor.view.setClickAction
import gardenor.widget.setOnDebouncedClickListener

class MasterKeyOnboardingFragment : BaseFragment(R.layout.master_key_on_boarding_fragment) {

	private val scope = scopeOf(this)
	private val session: Session by lazy { scope.get() }

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		requireView().findViewById<Button>(R.id.button)
			.setClickAction {
				(requireActivity() as? Contract)?.onGenerateKeysRequested(this)
			}

		requireView().findViewById<Button>(R.id.generateMasterPasswordLogout)
			.setOnDebouncedClickListener {
				(requireActivity() as? LogoutProvider)?.logout()
			}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * The host activity must implement this, or the generate button does nothing.
	 */
	interface Contract {
		fun onGenerateKeysRequested(fragment: MasterKeyOnboardingFragment)
	}
}
