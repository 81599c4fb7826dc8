/*
 * Shows the settings screen and ties each row to a user setting, a security feature or a
 * navigation target. onCreate wires the click handlers once, and onResume re-reads overlay
 * permissions, accessibility state, fingerprint state and master key mode into the rows. The
 * overlay and fingerprint handlers change UserSettings or FingerprintManager and then call
 * updateSettingsState again, so the rows always show values read back from those objects rather
 * than local flags. Changes made in the master key dialog come back through the
 * MasterKeyModeDialogFragment.Contract callback.
 */
package gardenor.ui.settings

import android.content.Intent
import android.os.Bundle

import com.gardenor.utility.Constants

import kotlinx.android.synthetic.main.settings_activity.*

import org.koin.core.qualifier.TypeQualifier

import gardenor.R
import gardenor.analytics.LogOutEvent
import gardenor.di.android.scopeOf
import gardenor.security.FingerprintManager
import gardenor.security.MessageDecoder
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.service.accessibility.GardenorAccessibilityService
import gardenor.settings.UserSettings
import gardenor.ui.BaseActivity
import gardenor.ui.ModularizationManager
import gardenor.ui.Themes
import gardenor.ui.aboutus.AboutUsActivity
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.home.HomeActivity
import gardenor.ui.mpf.MasterPasswordAuthenticationDialog
import gardenor.ui.mpf.controller.DefaultAuthenticationController
import gardenor.ui.mpf.controller.MasterPasswordAuthenticationController
import gardenor.ui.setup.SetupAccessibilityActivity
import gardenor.ui.setup.SetupOverlayActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.ui.welcome.WelcomeSetupActivity
import gardenor.utils.NetworkUtils
import gardenor.utils.PermissionsUtil
import gardenor.utils.Provider
import gardenor.utils.getValue
import gardenor.utils.toUri
import gardenor.view.gone
import gardenor.view.setClickAction

@LockScreenProtected
@Themes(dark = R.style.Gardenor_Theme_Dark_SettingsActivity, light = R.style.Gardenor_Theme_Light_SettingsActivity)
class SettingsActivity : BaseActivity(), MasterKeyModeDialogFragment.Contract {

    /**
     * Lazy, so the scope lookup happens on first use in a handler or refresh, not during
     * construction.
     */
    private val fingerprintManager by lazy { scopeOf().get<FingerprintManager>() }
    private val gettingStartedStateManager by lazy { scopeOf().get<GettingStartedStateManager>() }
    private val modularizationManager by lazy { scopeOf().get<ModularizationManager>() }
    private val userSettings by lazy { scopeOf().get<UserSettings>() }

    /**
     * Unlike the lazy fields above, this provider is fetched when the activity is constructed and
     * is looked up by the MasterKeyMode type qualifier.
     */
    private val masterKeyModeProvider = scopeOf().get<Provider<UserSettings.MasterKeyMode>>(TypeQualifier(UserSettings.MasterKeyMode::class))
    /**
     * Delegated to the provider through the imported getValue operator, so each read in onResume
     * goes through the provider.
     */
    private val masterKeyMode by masterKeyModeProvider

    private fun initSetupListeners() {
        settingsOverlay.setClickAction {
            val hasPermission = PermissionsUtil.hasOverlayPermission(this)
            val serviceEnabled = PermissionsUtil.isAccessibilityServiceEnabled(this)
            // The error flag is set by updateSettingsState when the row is active but the
            // accessibility service is not connected, so tapping an errored row also leads to
            // setup instead of toggling.
            if (it.widget.error || !hasPermission || !serviceEnabled)
            {
                // Missing permissions: route the user to the matching setup screen
                userSettings.isSmartfieldIconEnabled = true
                // Example: with neither overlay permission nor accessibility enabled, the welcome
                // flow opens; with only the overlay permission granted, the accessibility setup
                // opens. The icon flag was set to true first, so the row shows as active once
                // setup succeeds.
                if (!serviceEnabled && !hasPermission) startActivity(Intent(this, WelcomeSetupActivity::class.java))
                else if (!serviceEnabled) startActivity(Intent(this, SetupAccessibilityActivity::class.java))
                else if (!hasPermission) startActivity(Intent(this, SetupOverlayActivity::class.java))
            }
            else
            {
                // Only reached when both permissions are present and no error is shown.
                userSettings.isSmartfieldIconEnabled = !userSettings.isSmartfieldIconEnabled
                updateSettingsState()
            }
        }
        settingsFingerprint.setClickAction {
            // Both conditions must hold for the row to count as on, matching how
            // updateSettingsState computes isActivated.
            if (fingerprintManager.isEnrolled && fingerprintManager.userApproval == FingerprintManager.Approval.GRANTED) {
                fingerprintManager.userApproval = FingerprintManager.Approval.DENIED
                fingerprintManager.reset()
                updateSettingsState()
            } else {
                // Approval is set before authentication. If the user cancels, the refresh still
                // reads isEnrolled, so the row only shows as on when enrollment also holds.
                fingerprintManager.userApproval = FingerprintManager.Approval.GRANTED
                val dialog = MasterPasswordAuthenticationDialog(this, lifecycle)

                dialog.showSegment(segment = MasterPasswordAuthenticationController(
                        callback = object : DefaultAuthenticationController.Callback {
                            override fun onSuccess(decoder: MessageDecoder) {
                                updateSettingsState()
                                dialog.dismissAfter(delay = 250)
                            }

                            override fun onCancel() {
                                updateSettingsState()
                                dialog.dismiss()
                            }
                        },
                        titleRes = R.string.activate_fingerprint_title,
                        messageRes = R.string.activate_fingerprint_informations,
                        askBeforeEnrollment = false
                ))
            }
        }
    }

    private fun bindUser() {
        username.text = session.user?.name
        if (!modularizationManager.hasPwdManager) settingsOverlay.gone()
    }

    private fun updateSettingsState() {

        // Runs on every resume and after each toggle, so all rows are derived again from current
        // system and settings state.
        settingsTheme.subtitle = userSettings.theme.name
        settingsOverlay.widget.isActivated = PermissionsUtil.hasOverlayPermission(this)
                && PermissionsUtil.isAccessibilityServiceEnabled(this)
                && userSettings.isSmartfieldIconEnabled
        // Example: both permissions granted and the icon enabled, but the service is not permitted
        // and connected, so the row stays activated, is flagged as an error and shows the
        // "accessibility down" message.
        if (settingsOverlay.widget.isActivated && !GardenorAccessibilityService.isPermittedAndConnected(this)) {
            settingsOverlay.widget.error = true
            settingsOverlay.subtitle = getString(R.string.dashboard_accessibilitydown_message)
        } else {
            settingsOverlay.widget.error = false
            settingsOverlay.subtitle = null
        }

        // Once hidden here, the fingerprint row is never made visible again by this class.
        if(fingerprintManager.isReady) {
            settingsFingerprint.widget.isActivated = fingerprintManager.isEnrolled && fingerprintManager.userApproval == FingerprintManager.Approval.GRANTED
        } else {
            settingsFingerprint.gone()
        }
    }

    private fun initMenuListeners() {

        settingsTheme.gone()
        settingsTheme.setClickAction {
            ThemeChooserFragment().show(supportFragmentManager, "theme")
        }

        settingsAccount.setClickAction {
            // When offline, the tap is silently ignored. The same check guards the help, contact
            // and rate rows.
            if (!NetworkUtils.isNetworkAvailable(this)) return@setClickAction
            WebViewActivity.launchWithAuth(this)
        }

        settingsGettingStarted.setClickAction {
            gettingStartedStateManager.isEnabled = true
            HomeActivity.start(this, HomeActivity.Tab.HOME)
            finish()
        }

        settingsHelpCenter.setClickAction {
            if (!NetworkUtils.isNetworkAvailable(this)) return@setClickAction
            startActivity(Intent(Intent.ACTION_VIEW).setData("https://help.example/".toUri()))
        }

        settingsContact.setClickAction {
            if (!NetworkUtils.isNetworkAvailable(this)) return@setClickAction
            // Unauthenticated sessions get no response from this row.
            if (session.isAuthenticated) WebViewActivity.launchWithTitleRes(this, R.string.action_feedback, Constants.WEBVIEW_FEEDBACK_URL, true)
        }

        settingsAbout.setClickAction {
            startActivity(Intent(this, AboutUsActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        settingsRate.setClickAction {
            if (!NetworkUtils.isNetworkAvailable(this)) return@setClickAction
        }

        settingsLogout.setClickAction {
            // The logout event is tracked before the session check, so it is recorded even when no
            // one is signed in.
            analytics.trackEvent(LogOutEvent())
            if (session.isAuthenticated) {
                session.logout()
                finish()
            }
        }

        settingsSecurity.setClickAction {
            MasterKeyModeDialogFragment().show(supportFragmentManager, null)
        }
    }

    /**
     * Setup order matters: the layout must be set before bindUser and the listeners touch the
     * synthetic views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        bindUser()
        initMenuListeners()
        initSetupListeners()
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        // Returning true consumes the long press, so the normal click action does not also fire.
        settingsAbout.setOnLongClickListener {
            DebugDialogFragment().show(supportFragmentManager, "debug")
            true
        }
    }

    /**
     * Refreshing here picks up permission changes made in the setup screens and in system settings
     * while this screen was paused.
     */
    override fun onResume() {
        super.onResume()
        updateSettingsState()
        updateMasterKeySubtitle(masterKeyMode)
    }

    private fun updateMasterKeySubtitle(mode: UserSettings.MasterKeyMode) {
        // The when covers every MasterKeyMode value, so adding a mode makes this expression fail
        // to compile until a string is mapped.
        settingsSecurity.subtitle = getString(when (mode) {
            UserSettings.MasterKeyMode.STARTUP -> R.string.settings_masterkey_subtitle_launch
            UserSettings.MasterKeyMode.ACTION -> R.string.settings_masterkey_subtitle_actions
            UserSettings.MasterKeyMode.EVERYTIME -> R.string.settings_masterkey_subtitle_launchandactions
        })
    }

    /**
     * Receives the mode straight from the dialog rather than re-reading masterKeyMode, so the
     * subtitle updates without waiting for the next resume.
     */
    override fun onMasterKeyModeChanged(mode: UserSettings.MasterKeyMode) {
        updateMasterKeySubtitle(mode)
    }

}
