/*
 * Fills the shared master key states layout for the key generation error: it sets the error title,
 * a retry button, an underlined contact link and a red close badge, and hides the help links,
 * description and progress sections that other states use. Retry and logout are forwarded to the
 * host activity through Contract and LogoutProvider, and if the activity implements neither, those
 * clicks do nothing.
 */
package gardenor.ui.register

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.gardenor.utility.Constants
import gardenor.R
import gardenor.api.Session
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
import gardenor.ui.webview.WebViewActivity
import gardenor.view.gone
import gardenor.view.getThemeAttribute
import gardenor.view.setClickAction
import gardenor.widget.CompositeBadgeView
import gardenor.widget.setOnDebouncedClickListener

class MasterKeyErrorFragment : BaseFragment(R.layout.master_key_states_fragment) {

	private val scope = scopeOf(this)
	private val session: Session by lazy { scope.get() }

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		// Header section
		requireView().findViewById<TextView>(R.id.title).setText(R.string.generateSecureCodePopupGenerateKeysErrorTitle)

		// Master key section
		val masterKeyLinksLayout = requireView().findViewById<LinearLayout>(R.id.masterKeyHelpLayout)
		masterKeyLinksLayout.gone()
		requireView().findViewById<Button>(R.id.button)
			.apply {
				setText(R.string.generateSecureCodePopupGenerateKeysErrorButton)
				setClickAction {
					// The button disables itself before asking for a retry, so repeated taps
					// cannot start several retries; nothing here enables it again.
					it.isEnabled = false
					(requireActivity() as? Contract)?.onRetryRequested(this@MasterKeyErrorFragment)
				}
			}
		requireView().findViewById<TextView>(R.id.description).gone()
		requireView().findViewById<TextView>(R.id.masterKeyContactLink)
			.apply {
				// Wraps the localized text in u tags so Html.fromHtml renders it underlined like a
				// link.
				text = Html.fromHtml(
					"""<u>${getString(R.string.generateSecureCodePopupGenerateKeysErrorLink)}</u>"""
				)
				setClickAction {
					WebViewActivity.start(
						requireActivity(),
						R.string.action_feedback,
						Constants.WEBVIEW_FEEDBACK_URL
					)
				}
			}
		requireView().findViewById<Button>(R.id.generateMasterPasswordLogout)
			.setOnDebouncedClickListener {
				(requireActivity() as? LogoutProvider)?.logout()
			}

		requireView().findViewById<CompositeBadgeView>(R.id.icon).apply {
			mini.icon = context.getDrawable(R.drawable.ic_close)
			mini.color = getThemeAttribute(R.attr.colorOnRedDefault)
			mini.backgroundTintList =
				ColorStateList.valueOf(getThemeAttribute(R.attr.colorRedMain))
		}

		requireView().findViewById<TextView>(R.id.masterKeyHelpLink).gone()
		requireView().findViewById<LinearLayout>(R.id.masterKeyProgress).gone()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Implemented by the host activity, which decides how a retry is carried out.
	 */
	interface Contract {
		fun onRetryRequested(fragment: MasterKeyErrorFragment)
	}
}
