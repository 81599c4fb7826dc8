/*
 * Fills the shared master key states layout for the success state: it sets the done title and
 * text, a green check badge, and an underlined help link that opens the security whitepaper in the
 * in-app web view. The logout button, contact link and progress section are hidden, which leaves
 * confirmation as the only action.
 */
package gardenor.ui.register

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import gardenor.R
import gardenor.ui.BaseFragment
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.getThemeColor
import gardenor.utils.toUri
import gardenor.view.gone
import gardenor.view.setClickAction
import gardenor.widget.CompositeBadgeView

class MasterKeySuccessFragment : BaseFragment(R.layout.master_key_states_fragment) {

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		// Header section
		requireView().findViewById<TextView>(R.id.title).setText(R.string.generateSecureCodePopupDoneTitle)
		requireView().findViewById<Button>(R.id.button).apply {
			setText(R.string.generateSecureCodePopupDoneButton)
			setClickAction {
				// Disabling the button first keeps a double tap from confirming twice; it is not
				// enabled again here.
				it.isEnabled = false
				(requireActivity() as? Contract)?.onDoneConfirmed(this@MasterKeySuccessFragment)
			}
		}
		requireView().findViewById<TextView>(R.id.description).setText(R.string.generateSecureCodePopupDoneText)
		requireView().findViewById<TextView>(R.id.masterKeyHelpLink).apply {
			text = Html.fromHtml(
				"""<u>${getString(R.string.generateSecureCodePopupDoneLink)}</u>"""
			)
			setClickAction {
				WebViewActivity.start(
					requireActivity(),
					R.string.contextual_help_title,
					"https://help.vendor.example/hc/articles/360033122794-Security-whitepaper#masterkey".toUri()
				)
			}
		}
		requireView().findViewById<Button>(R.id.generateMasterPasswordLogout).gone()

		requireView().findViewById<CompositeBadgeView>(R.id.icon).apply {
			mini.icon = context.getDrawable(R.drawable.ic_check)
			// Colors come from theme attributes, so the badge follows the current theme.
			mini.color = this@MasterKeySuccessFragment.getThemeColor(R.attr.colorOnGreenDefault)
			mini.backgroundTintList =
				ColorStateList.valueOf(this@MasterKeySuccessFragment.getThemeColor(R.attr.colorGreenMain))
		}

		requireView().findViewById<TextView>(R.id.masterKeyContactLink).gone()
		requireView().findViewById<LinearLayout>(R.id.masterKeyProgress).gone()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * The host activity implements this to handle the confirmation; without it, a tap only
	 * disables the button.
	 */
	interface Contract {
		fun onDoneConfirmed(fragment: MasterKeySuccessFragment)
	}
}
