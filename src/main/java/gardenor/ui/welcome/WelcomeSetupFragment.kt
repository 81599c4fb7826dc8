/*
 * Drives the onboarding permissions screen: on every resume it checks the overlay permission (only
 * on Android M and later) and the accessibility service, then rewrites the cards, title,
 * description and main button to match. Only the next missing permission's card and the main
 * button launch the matching setup activity with a slide-up transition, while granted or
 * still-locked cards lose their click listener and ripple. Once every needed permission is
 * present, the button records that onboarding was shown and finishes the activity. The ripple
 * resolved in onViewCreated is reused as the active card's foreground, so it must be resolved
 * before onResume runs, which the fragment lifecycle ensures.
 */
package gardenor.ui.welcome

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.welcome_setup_fragment.*
import gardenor.R
import gardenor.analytics.OpenSetupCardEvent
import gardenor.analytics.SetupCardEvent
import gardenor.di.android.scopeOf
import gardenor.settings.UserSettings
import gardenor.ui.BaseFragment
import gardenor.ui.setup.SetupAccessibilityActivity
import gardenor.ui.setup.SetupOverlayActivity
import gardenor.utils.PermissionsUtil
import gardenor.utils.getDrawable2
import gardenor.utils.getThemeColor
import gardenor.view.show

class WelcomeSetupFragment : BaseFragment() {

    private val userSettings: UserSettings by scopeOf().inject()
    /**
     * Filled once in onViewCreated with the theme's borderless selectable background; its
     * resourceId becomes the foreground of whichever card is currently actionable.
     */
    private val selectableBackground = TypedValue()

    override fun onResume() {
        super.onResume()
        // Re-evaluated on every resume so that returning from a setup activity immediately
        // reflects a permission granted there.
        updateSetupState()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.welcome_setup_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing true resolves references, so resourceId names the drawable itself rather than
        // another theme attribute.
        requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            selectableBackground,
            true
        )
    }

    /**
     * Shared by both API branches: turns the accessibility badge into a green check and switches
     * the title to its success text, leaving click handling and foreground to the caller.
     */
    private fun markAccessibilityGranted() {
        welcomeSetupAccessibilityPermission.badgeView.mini.background =
            getDrawable2(R.drawable.circle_green)
        welcomeSetupAccessibilityPermission.badgeView.mini.icon =
            getDrawable2(R.drawable.ic_check)
        welcomeSetupAccessibilityPermission.badgeView.mini.color = (
            getThemeColor(R.attr.colorSurface050)
        )
        welcomeSetupAccessibilityPermission.title =
            resources.getString(R.string.setupscreen_grant_accessibility_permissions_card_title_success)
    }

    /**
     * Picks one of three states on M and later: overlay missing, so the overlay step is active;
     * overlay granted but accessibility missing, so the accessibility step is active; or both
     * granted, so setup is done. Below M only the accessibility check decides.
     */
    private fun updateSetupState() {
        // Re-enable the button in case it was disabled before leaving for a setup screen
        welcome_setup_button.isEnabled = true
        // The overlay permission is only checked from M on; below that the overlay card is never
        // shown from here and its state is not touched beyond clearing its listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            welcomeSetupOverlayPermission.show()

            if (PermissionsUtil.hasOverlayPermission(requireContext())) {
                welcomeSetupOverlayPermission.badgeView.mini.background =
                    getDrawable2(R.drawable.circle_green)
                welcomeSetupOverlayPermission.badgeView.mini.icon =
                    getDrawable2(R.drawable.ic_check)
                welcomeSetupOverlayPermission.badgeView.mini.color = (
                    getThemeColor(R.attr.colorSurface050)
                )
                welcomeSetupOverlayPermission.title =
                    resources.getString(R.string.setupscreen_enable_fab_card_title_success)

                if (PermissionsUtil.isAccessibilityServiceEnabled(requireContext())) {
                    markAccessibilityGranted()
                    welcomeSetupDescription.text =
                        resources.getString(R.string.setupscreen_description_done)
                    welcomeSetupTitle.text =
                        resources.getString(R.string.setupscreen_title_done)
                    welcome_setup_button.text =
                        resources.getString(R.string.setup_end_button)
                    // Both finished cards are made inert so completed steps cannot be reopened
                    // from the done screen.
                    welcomeSetupOverlayPermission.setOnClickListener(null)
                    welcomeSetupOverlayPermission.foreground = null
                    welcomeSetupAccessibilityPermission.setOnClickListener(null)
                    welcomeSetupAccessibilityPermission.foreground = null

                    welcome_setup_button.setOnClickListener {
                        // The flag is written before finish so the saved setting is already
                        // updated when the activity closes.
                        userSettings.onBoardingHasBeenShown = true
                        requireActivity().finish()
                    }
                } else {
                    welcomeSetupDescription.text =
                        resources.getString(R.string.setupscreen_description_lastpermission)
                    welcome_setup_button.text = resources.getString(R.string.next_button)
                    // Overlay is already granted, so its card goes inert and the accessibility
                    // card becomes the only clickable one.
                    welcomeSetupOverlayPermission.setOnClickListener(null)
                    welcomeSetupOverlayPermission.foreground = null
                    welcomeSetupAccessibilityPermission.foreground =
                        getDrawable2(selectableBackground.resourceId)
                    welcomeSetupAccessibilityPermission.setOnClickListener {
                        requireActivity().startActivity(Intent(requireActivity(), SetupAccessibilityActivity::class.java))
                        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                        analytics.trackEvent(OpenSetupCardEvent(SetupCardEvent.Type.ACCESSIBILITY))
                    }

                    welcome_setup_button.setOnClickListener {
                        // Disabled to stop a second tap from launching the setup screen twice; the
                        // first line of updateSetupState re-enables it on return.
                        welcome_setup_button.isEnabled = false
                        requireActivity().startActivity(Intent(requireActivity(), SetupAccessibilityActivity::class.java))
                        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }
                }
            } else {
                // Overlay is always requested first here: even if accessibility is already on, the
                // button leads to the overlay setup.
                welcomeSetupOverlayPermission.foreground =
                    getDrawable2(selectableBackground.resourceId)
                welcomeSetupOverlayPermission.setOnClickListener {
                    requireActivity().startActivity(Intent(requireActivity(), SetupOverlayActivity::class.java))
                    requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
                // The accessibility card stays unclickable until overlay is granted, enforcing the
                // overlay-then-accessibility order.
                welcomeSetupAccessibilityPermission.setOnClickListener(null)
                welcomeSetupAccessibilityPermission.foreground = null

                welcome_setup_button.setOnClickListener {
                    welcome_setup_button.isEnabled = false
                    requireActivity().startActivity(Intent(requireActivity(), SetupOverlayActivity::class.java))
                    requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    analytics.trackEvent(OpenSetupCardEvent(SetupCardEvent.Type.OVERLAY))
                }

                // If accessibility is already on while overlay is still missing, its card shows
                // success and the description switches to the last-permission text, since only the
                // overlay remains.
                if (PermissionsUtil.isAccessibilityServiceEnabled(requireContext())) {
                    markAccessibilityGranted()
                    welcomeSetupDescription.text =
                        resources.getString(R.string.setupscreen_description_lastpermission)
                }
            }

        } else {
            // Same done and not-done outcomes as above, without the overlay step.
            if (PermissionsUtil.isAccessibilityServiceEnabled(requireContext())) {
                markAccessibilityGranted()
                welcomeSetupDescription.text =
                    resources.getString(R.string.setupscreen_description_done)
                welcomeSetupTitle.text =
                    resources.getString(R.string.setupscreen_title_done)
                welcome_setup_button.text = resources.getString(R.string.setup_end_button)
                welcomeSetupOverlayPermission.setOnClickListener(null)
                welcomeSetupOverlayPermission.foreground = null
                welcomeSetupAccessibilityPermission.setOnClickListener(null)
                welcomeSetupAccessibilityPermission.foreground = null
                welcome_setup_button.setOnClickListener {
                    userSettings.onBoardingHasBeenShown = true
                    requireActivity().finish()
                }
            } else {
                welcomeSetupDescription.text =
                    resources.getString(R.string.setupscreen_description_accessibilityonly)
                welcome_setup_button.text = resources.getString(R.string.setupscreen_button)
                welcomeSetupOverlayPermission.setOnClickListener(null)
                welcomeSetupOverlayPermission.foreground = null
                welcomeSetupAccessibilityPermission.foreground =
                    getDrawable2(selectableBackground.resourceId)
                welcomeSetupAccessibilityPermission.setOnClickListener {
                    requireActivity().startActivity(Intent(requireActivity(), SetupAccessibilityActivity::class.java))
                    requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }

                welcome_setup_button.setOnClickListener {
                    // Disabled for the same double-tap reason as the other setup buttons; onResume
                    // re-enables it.
                    welcome_setup_button.isEnabled = false
                    requireActivity().startActivity(Intent(requireActivity(), SetupAccessibilityActivity::class.java))
                    requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
            }
        }
    }
}
