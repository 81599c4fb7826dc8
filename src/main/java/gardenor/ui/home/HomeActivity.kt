/*
 * Hosts the main screen, where a TabManager swaps fragments and the home slot shows the getting
 * started fragment or the dashboard depending on GettingStartedStateManager.isEnabled. Password,
 * alias, tracker and data tabs are added only when ModularizationManager reports them, and each
 * selection is sent to analytics with the last unselected tab as its source screen. Each resume
 * with a logged-in user runs terms acceptance, master password setup or onboarding, while logout
 * or any module state change finishes the activity and returns to the splash screen. Callers pick
 * a tab through start or createIntent, which put a Tab extra that onCreate and onNewIntent read.
 */
package gardenor.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.gardenor.common.utility.UiUtils
import com.uber.autodispose.android.lifecycle.autoDispose
import org.koin.core.qualifier.TypeQualifier
import gardenor.R
import gardenor.analytics.OpenAliasManagerEvent
import gardenor.analytics.OpenDashboardEvent
import gardenor.analytics.OpenDataManagerEvent
import gardenor.analytics.OpenGettingStartedEvent
import gardenor.analytics.OpenPasswordManagerEvent
import gardenor.analytics.OpenTrackerManagerEvent
import gardenor.analytics.Event
import gardenor.analytics.Screen
import gardenor.api.model.keystore.KeyStore
import gardenor.di.android.inject
import gardenor.di.android.scopeOf
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.settings.UserSettings
import gardenor.ui.BaseActivity
import gardenor.ui.ModularizationManager
import gardenor.ui.TermsActivity
import gardenor.ui.alias.manager.AliasManagerFragment
import gardenor.ui.dashboard.DashboardFragment
import gardenor.ui.data.manager.DataManagerFragment
import gardenor.ui.getting_started.GettingStartedFragment
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.home.TabManager.TabItem
import gardenor.ui.password.manager.PasswordManagerFragment
import gardenor.ui.register.GenerateMasterPasswordActivity
import gardenor.ui.splash.SplashActivity
import gardenor.ui.tracker.TrackerManagerFragment
import gardenor.ui.welcome.WelcomeOnBoardActivity
import gardenor.utils.Provider
import gardenor.utils.getThemeColor
import gardenor.utils.getValue
import gardenor.utils.resettable
import gardenor.utils.startActivityWithAction

@LockScreenProtected
class HomeActivity : BaseActivity() {

    private val gettingStartedStateManager: GettingStartedStateManager by inject()
    private val modularizationManager: ModularizationManager by inject()
    private val userSettings: UserSettings by inject()
    /**
     * Null is treated like an invalid key store in onResume, which then starts master password
     * setup.
     */
    private val keyStore: KeyStore? by scopeOf().get<Provider<KeyStore>>(TypeQualifier(KeyStore::class))

    // Snack bar
    private var networkSnack : Snackbar? by resettable {
        // The snackbar is LENGTH_INDEFINITE, so it stays up until onNetworkChange(true) dismisses
        // it or the user taps its action.
        Snackbar.make(
                findViewById(R.id.fragments),
                R.string.network_not_connected,
                Snackbar.LENGTH_INDEFINITE
        ).apply {
            setTextColor(this@HomeActivity.getThemeColor(R.attr.colorOnSurface900DefaultHigh))
            setAction(R.string.no_network_snack_bar_action_btn) {
                // The action opens the system settings screen so the user can turn a connection
                // back on.
                startActivityWithAction(context, Settings.ACTION_SETTINGS)
            }
            addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    // Setting the property to null when the snackbar is dismissed means the
                    // dismissed instance is not the one shown again.
                    networkSnack = null
                }
            })
        }
    }

    //
    // Tab management
    //

    enum class Tab { HOME, PASSWORD, ALIAS, TRACKER, DATA }

    /**
     * Fragment tabs.
     */
    private val dashboardTab by lazy {
        // The id is the HOME ordinal, and this is the only tab given a custom navbar layout.
        TabItem(
            Tab.HOME.ordinal,
            DashboardFragment(),
            R.drawable.ic_logo,
            R.attr.colorSurface400,
            R.string.a11y_dashboard_tab,
            R.layout.layout_navbar_tab_home
        )
    }
    /**
     * The copy keeps the HOME id, icon and layout and changes only the fragment, so updateTab can
     * swap getting started and dashboard in the same slot.
     */
    private val gettingStartedTab by lazy { dashboardTab.copy(fragment = GettingStartedFragment()) }

    private val tabListener = object : TabManager.Listener {
        // Holds the tab that was last unselected and becomes the source screen of the next tracked
        // event; it stays null until the first unselection.
        private var previousItem: TabItem? = null

        // Works only because every TabItem built here uses a Tab ordinal as its id.
        private fun tabOf(item: TabItem): Tab = Tab.values()[item.id]

        private fun eventFor(item: TabItem): Event {
            // With no previous tab the source is DASHBOARD; if the password tab was last
            // unselected, selecting the alias tab tracks
            // OpenAliasManagerEvent(Screen.PASSWORD_MANAGER).
            val screen = previousItem?.let { screenFor(it) } ?: Screen.DASHBOARD

            return when (tabOf(item)) {
                // The HOME slot has two screens, so the fragment type decides between the getting
                // started and dashboard events.
                Tab.HOME -> if (item.fragment is GettingStartedFragment) OpenGettingStartedEvent(screen) else OpenDashboardEvent(screen)
                Tab.TRACKER -> OpenTrackerManagerEvent(screen)
                Tab.PASSWORD -> OpenPasswordManagerEvent(screen)
                Tab.ALIAS -> OpenAliasManagerEvent(screen)
                Tab.DATA -> OpenDataManagerEvent(screen)
            }
        }

        private fun screenFor(item: TabItem): Screen =
            when (tabOf(item)) {
                // Mirrors eventFor, so a tab's source screen matches the screen its own open event
                // describes.
                Tab.HOME -> if (item.fragment is GettingStartedFragment) Screen.GETTING_STARTED else Screen.DASHBOARD
                Tab.TRACKER -> Screen.TRACKER_MANAGER
                Tab.PASSWORD -> Screen.PASSWORD_MANAGER
                Tab.ALIAS -> Screen.ALIAS_MANAGER
                Tab.DATA -> Screen.DATA_MANAGER
            }

        override fun onTabSelected(item: TabItem) {
            analytics.trackEvent(eventFor(item))
        }

        override fun onTabUnselected(item: TabItem) {
            previousItem = item
        }
    }

    /**
     * Tab manager for the navbar.
     */
    private val tabManager by lazy {
        // Built lazily on the first selectTab from onCreate, after setContentView, so findViewById
        // finds the navbar; the home tab is always added first and the optional ones follow in
        // enum order.
        TabManager(this, findViewById(R.id.navbar), tabListener).apply {
            // This only picks the initial home fragment; later changes go through selectTab, which
            // calls updateTab.
            addTab(if (gettingStartedStateManager.isEnabled) gettingStartedTab else dashboardTab)

            if (modularizationManager.hasPwdManager) {
                addTab(TabItem(
                    Tab.PASSWORD.ordinal,
                    PasswordManagerFragment(),
                    R.drawable.ic_password,
                    R.attr.colorPasswordMain,
                    R.string.a11y_passwordmanager_tab
                ))
            }

            if (modularizationManager.hasAliasManager) {
                addTab(TabItem(
                    Tab.ALIAS.ordinal,
                    AliasManagerFragment(),
                    R.drawable.ic_alias,
                    R.attr.colorAliasMain,
                    R.string.a11y_aliasmanager_tab
                ))
            }

            if (modularizationManager.hasFilterManager) {
                addTab(TabItem(
                    Tab.TRACKER.ordinal,
                    TrackerManagerFragment(),
                    R.drawable.ic_tracker,
                    R.attr.colorTrackerMain,
                    R.string.a11y_trackermanager_tab
                ))
            }

            if (modularizationManager.hasDataManager) {
                addTab(TabItem(
                    Tab.DATA.ordinal,
                    DataManagerFragment(),
                    R.drawable.ic_data,
                    R.attr.colorDataMain,
                    R.string.a11y_datamanager_tab
                ))
            }
        }
    }

    private fun showOnboardingIfNeeded() {
        // Show on-boarding if it has not been shown already
        if (session.isOnLogin && !userSettings.onBoardingHasBeenShown) {
            startActivity(Intent(this, WelcomeOnBoardActivity::class.java))
        }
    }

    private fun returnToSplash() {
        // The activity always finishes, but the splash screen is started only when the app is in
        // the foreground.
        finish()
        if(UiUtils.isInBackground(this)) return
        startActivity(Intent(this, SplashActivity::class.java))

    }

    //
    // Overridden methods
    //

    override fun onBackPressed() {
        // Handle "back" press only in the HOME tab
        if (tabManager.getSelectedItemId() == Tab.HOME.ordinal) {
            // There are two cases here:
            // 1. The getting started screen is showing -> dismiss it
            if (tabManager.getCurrentFragment() is GettingStartedFragment)
                // Turns getting started off and reselects HOME, which puts the dashboard back in
                // the slot.
                dismissGettingStarted()
            // 2. Otherwise -> default behaviour
            else
                super.onBackPressed()
        }
        // Show home tab in any other case
        else
            selectTab(HomeActivity.Tab.HOME)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the main layout
        setContentView(R.layout.activity_home)

        // A non-null bundle means the activity was recreated, so the app restarts from the splash
        // screen in a new task that clears the old one.
        if (savedInstanceState != null) {
            // App has been recreated -> close it immediately
            startActivity(Intent(this, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })

            finish()
        } else {
            // Show selected tab
            selectTab(
                intent?.let { parseTab(it) } ?: Tab.HOME
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Setup password flow
            REQUEST_SETUP_PASSWORD -> {
                // Any result other than RESULT_OK, including a back press, closes the home screen.
                if (resultCode != Activity.RESULT_OK) {
                    // Password setup has been canceled.
                    finish()
                } else {
                    // Password has been set up and we can go on.
                    showOnboardingIfNeeded()
                }
            }
            // Terms and condition flow
            REQUEST_TERMS_CONTITIONS -> {
                // Accepting the terms needs no further step here; the next onResume goes on to the
                // key store check.
                if (resultCode != Activity.RESULT_OK) {
                    // User has refused the Terms and Conditions.
                    finish()
                }
            }
            // The previous request wasn't handled. We pass it to the superclass
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let {
            // An intent without a valid Tab extra leaves the current tab as it is.
            parseTab(it)?.let(::selectTab)
        }
    }

    override fun onResume() {
        super.onResume()

        // These steps run again on each resume, so after TermsActivity returns OK the check falls
        // through to the key store and onboarding branches.
        session.user?.let {
            // If there is someone logged-in...
            if (it.showTermsConditions) {
                // 1. Show Terms and Conditions
                startActivityForResult(Intent(this, TermsActivity::class.java), REQUEST_TERMS_CONTITIONS)
            } else if (keyStore?.isValid == true) {
                // 2. Show on-boarding
                showOnboardingIfNeeded()
            } else {
                // 3. Setup password
                startActivityForResult(Intent(this, GenerateMasterPasswordActivity::class.java), REQUEST_SETUP_PASSWORD)
            }
            // Disposed on ON_PAUSE and re-subscribed on every resume, so there is at most one live
            // subscription and changes that arrive while paused are not handled here.
            modularizationManager.stateChanges.autoDispose(this, Lifecycle.Event.ON_PAUSE).subscribe {
                returnToSplash()
            }
        } ?: run {
            // If there is no logged-in user, just kill the activity.
            finish()
        }
    }

    override fun onNetworkChange(connected: Boolean) {
        when(connected) {
            // A null snackbar makes either branch a no-op.
            true -> networkSnack?.dismiss()
            false -> networkSnack?.show()
        }
    }

    /**
     * Logout uses the same path as a module change: finish, then show the splash screen unless the
     * app is in the background.
     */
    override fun onLogout() = returnToSplash()

    //
    // Utils methods
    //

    fun dismissGettingStarted() {
        // The flag is written before selectTab so that selectTab's HOME branch installs the
        // matching fragment.
        gettingStartedStateManager.isEnabled = false
        selectTab(Tab.HOME)
    }

    fun showGettingStarted() {
        gettingStartedStateManager.isEnabled = true
        selectTab(Tab.HOME)
    }

    fun selectTab(tab: Tab) {
        // HOME refreshes its fragment from the current flag before selection, so the slot always
        // follows the latest getting started state.
        if (tab == Tab.HOME) {
            when (gettingStartedStateManager.isEnabled) {
                true -> tabManager.updateTab(gettingStartedTab)
                false -> tabManager.updateTab(dashboardTab)
            }
        }

        // Other tabs are selected by their ordinal as the TabManager item id.
        tabManager.selectTab(tab.ordinal)
    }

    companion object {
        /**
         * The extra holds the Tab enum as a Serializable value.
         */
        private const val EXTRA_TAB = "tab"
        /**
         * Both request codes are handled in onActivityResult, and every other code is passed to
         * the superclass.
         */
        private const val REQUEST_SETUP_PASSWORD = 1000
        private const val REQUEST_TERMS_CONTITIONS = 1001

        private fun parseTab(intent: Intent): Tab? {
            // Returns null when the extra is missing or is not a Tab, and callers then fall back
            // to HOME or keep the current tab.
            return intent.getSerializableExtra(EXTRA_TAB) as? Tab
        }

        private fun putTab(intent: Intent, tab: Tab) {
            intent.putExtra(EXTRA_TAB, tab)
        }

        @JvmStatic
        fun start(context: Context, tab: Tab, withSplashScreen: Boolean = false) {
            context.startActivity(createIntent(context, tab, withSplashScreen))
        }

        @JvmStatic
        fun createIntent(context: Context, tab: Tab, withSplashScreen: Boolean): Intent {
            // checkNotNull throws IllegalStateException when the package has no launch intent.
            return checkNotNull(
                (if (withSplashScreen) {
                    // With a splash screen the app's launcher intent is used instead of
                    // HomeActivity directly, and it still carries the Tab extra.
                    context.packageManager.getLaunchIntentForPackage(context.packageName)
                } else {
                    Intent(context, HomeActivity::class.java)
                })?.apply {
                    putTab(this, tab)
                }
            )
        }
    }
}
