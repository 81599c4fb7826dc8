/*
 * Maps Android activities and fragments to Screen values and reports them through
 * Analytics.trackScreen. trackActivity and trackFragment are the entry points. Each one resolves
 * the screen with a type switch and tracks nothing when the component has no mapping, since the
 * switch then returns null. Fragments are also checked for visibility and resumed state, so a
 * fragment is tracked only while it is both resumed and marked visible.
 */
package gardenor.analytics

import android.app.Activity
import androidx.fragment.app.Fragment
import gardenor.ui.aboutus.AboutUsActivity
import gardenor.ui.alias.manager.AliasManagerFragment
import gardenor.ui.dashboard.DashboardFragment
import gardenor.ui.data.manager.DataManagerFragment
import gardenor.ui.getting_started.GettingStartedFragment
import gardenor.ui.getting_started.VideoGalleryFragment
import gardenor.ui.login.WelcomeActivity
import gardenor.ui.password.manager.PasswordManagerFragment
import gardenor.ui.register.GenerateMasterPasswordActivity
import gardenor.ui.settings.SettingsActivity
import gardenor.ui.setup.SetupAccessibilityActivity
import gardenor.ui.setup.SetupOverlayActivity
import gardenor.ui.tracker.TrackerManagerFragment
import gardenor.ui.welcome.WelcomeOnBoardActivity
import gardenor.ui.welcome.WelcomeSetupActivity

fun trackFragment(analytics: Analytics, fragment: Fragment) {
    // Both conditions must hold. A resumed fragment whose visible hint is false is skipped, and so
    // is a visible one that has not resumed yet.
    if (fragment.userVisibleHint && fragment.isResumed) {
        fragment.screenOfFragment()?.let { analytics.trackScreen(it) }
    }
}

fun trackActivity(analytics: Analytics, activity: Activity) {
    activity.screenOfActivity()?.let { analytics.trackScreen(it) }
}

fun Activity.screenOfActivity(): Screen? {
    // The first matching branch wins, so if one of these activities extends another, the subclass
    // must come before its parent.
    return when (this) {
        is WelcomeOnBoardActivity -> Screen.WELCOME_SCREENS
        is WelcomeSetupActivity -> Screen.SETUP
        is SetupOverlayActivity -> Screen.SMARTFIELD_ICON_SETUP
        is SetupAccessibilityActivity -> Screen.ACCESSIBILITY_SETUP
        is SettingsActivity -> Screen.SETTINGS
        is GenerateMasterPasswordActivity -> Screen.CREATE_MASTER_KEY
        is WelcomeActivity -> Screen.START_SCREEN
        is AboutUsActivity -> Screen.ABOUT_US
        else -> null
    }
}

fun Fragment.screenOfFragment(): Screen? {
    // The first matching branch wins here too, and any fragment not listed gives null and is not
    // tracked.
    return when (this) {
        is PasswordManagerFragment -> Screen.PASSWORD_MANAGER
        is DataManagerFragment -> Screen.DATA_MANAGER
        is TrackerManagerFragment -> Screen.TRACKER_MANAGER
        is AliasManagerFragment -> Screen.ALIAS_MANAGER
        is DashboardFragment -> Screen.DASHBOARD
        is GettingStartedFragment -> Screen.GETTING_STARTED
        is VideoGalleryFragment -> Screen.VIDEO_GALLERY
        else -> null
    }
}
