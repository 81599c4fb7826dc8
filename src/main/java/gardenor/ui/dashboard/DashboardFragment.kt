/*
 * Builds the home dashboard: a toolbar menu, pull-to-refresh, two dismissible cards (setup and
 * getting started), and a set of child fragments chosen by which modules the injected
 * ModularizationManager reports as enabled. onViewCreated binds the views, pads the toolbar for
 * window insets, and adds the child fragments only on a fresh start. Each onResume then refreshes
 * every Refreshable child and works out again which cards to show. Card dismissal is kept as two
 * booleans in UserSettings, so a card closed once stays hidden on later resumes.
 */
package gardenor.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.transition.TransitionManager
import com.gardenor.utility.Constants
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.fragment_dashboard.pullToRefresh
import gardenor.R
import gardenor.api.Session
import gardenor.di.android.scopeOf
import gardenor.settings.UserSettings
import gardenor.ui.BaseFragment
import gardenor.ui.ModularizationManager
import gardenor.ui.dashboard.widget.DashboardCardView
import gardenor.ui.home.HomeActivity
import gardenor.ui.settings.SettingsActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.ui.welcome.WelcomeSetupActivity
import gardenor.utils.PermissionsUtil
import gardenor.utils.Refreshable
import gardenor.utils.findView
import gardenor.utils.toUri
import gardenor.view.gone
import gardenor.view.setInsetsPadding
import gardenor.view.show

/**
 * Used to display the client stats and user options as [DashboardCardView]s.
 */
internal class DashboardFragment : BaseFragment(R.layout.fragment_dashboard,
        R.style.Gardenor_Theme_Overlay_Dashboard), Refreshable {

    /**
     * Injected settings store that holds the card visibility flags read and written by the
     * UserSettings extensions at the bottom of the class.
     */
    private val userSettings: UserSettings by inject()

    /**
     * Its four has*Manager flags decide both which child fragments are added and whether each card
     * may appear.
     */
    private val modularizationManager: ModularizationManager by inject()

    private val session: Session by inject()

    /**
     * The lateinit views are assigned in onViewCreated and must not be touched before it; onResume
     * runs after it, so updateDashboardCardView can use setup and gettingStarted.
     */
    private lateinit var toolbar: Toolbar

    private lateinit var scrollView: ScrollView

    private lateinit var setup: DashboardCardView

    private lateinit var gettingStarted: DashboardCardView

    /**
     * Lazy, so a child is created only when its module flag makes addChildFragments reference it;
     * NONE skips locking because, in this class, these are read only from addChildFragments.
     */
    private val passwordSummaryFragment: PasswordSummaryFragment by lazy(LazyThreadSafetyMode.NONE) {
        PasswordSummaryFragment()
    }

    private val passwordCounterFragment: PasswordCounterFragment by lazy(LazyThreadSafetyMode.NONE) {
        PasswordCounterFragment()
    }

    private val aliasCounterFragment: AliasCounterFragment by lazy(LazyThreadSafetyMode.NONE) {
        AliasCounterFragment()
    }

    private val aliasSummaryFragment: AliasSummaryFragment by lazy(LazyThreadSafetyMode.NONE) {
        AliasSummaryFragment()
    }

    private val dataDistributionFragment: DataDistributionFragment by lazy(LazyThreadSafetyMode.NONE) {
        DataDistributionFragment()
    }

    private val dataLeftFragment: DataLeftFragment by lazy(LazyThreadSafetyMode.NONE) {
        DataLeftFragment()
    }

    private val dataCounterFragment: DataCounterFragment by lazy(LazyThreadSafetyMode.NONE) {
        DataCounterFragment()
    }

    private val digitalFootprintFragment: DigitalFootprintFragment by lazy(LazyThreadSafetyMode.NONE) {
        DigitalFootprintFragment()
    }

    private val trackerCounterFragment: TrackerCounterFragment by lazy(LazyThreadSafetyMode.NONE) {
        TrackerCounterFragment()
    }

    // Resolves T lazily from the scope of this fragment
    private inline fun <reified T : Any> inject(): Lazy<T> = scopeOf().inject()

    /**
     * Refreshes the children and re-evaluates the cards on every return to the screen, so a
     * permission granted or a card dismissed elsewhere shows up here.
     */
    override fun onResume() {
        super.onResume()
        refresh()
        updateDashboardCardView()
    }

    /**
     * DO NOT CHANGE THE ORDER OF THE TRANSACTIONS!!!
     */
    private fun addChildFragments() {
        // All children go into one transaction so they are attached together in a single commit.
        val transaction = childFragmentManager.beginTransaction()
        if (modularizationManager.hasDataManager) {
            transaction.add(R.id.data_summary_container, dataLeftFragment)
            transaction.add(R.id.data_distribution_container, dataDistributionFragment)
            transaction.add(R.id.data_counter_container, dataCounterFragment)
            transaction.add(R.id.digital_footprint_container, digitalFootprintFragment)
        }
        if (modularizationManager.hasPwdManager) {
            transaction.add(R.id.password_summary_container, passwordSummaryFragment)
            transaction.add(R.id.password_counter_container, passwordCounterFragment)
        }
        if (modularizationManager.hasAliasManager) {
            transaction.add(R.id.alias_summary_container, aliasSummaryFragment)
            transaction.add(R.id.alias_counter_container, aliasCounterFragment)
        }
        if (modularizationManager.hasFilterManager) {
            transaction.add(R.id.tracker_counter_container, trackerCounterFragment)
        }
        // With every module flag false nothing was added, so the empty transaction is not
        // committed.
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    /**
     * Each card is shown or hidden on every call, and its click listeners are set again each time.
     */
    private fun updateDashboardCardView() {
        // If password manager is enabled, set up the setup card
        if (modularizationManager.hasPwdManager &&
                userSettings.isSetupCardShown() &&
                PermissionsUtil.isPermissionMissing(requireContext())) {
            setup.show()
            // The action button opens the welcome setup flow that can supply the missing
            // permission.
            setup.setActionClickListener {
                val activity = requireActivity()
                activity.startActivity(Intent(activity, WelcomeSetupActivity::class.java))
            }
            setup.setCloseClickListener {
                // Only a confirmed dialog stores false, so the card stays hidden on later resumes.
                showCloseDialog(R.string.setup_card_close_message) {
                    userSettings.setSetupCardShown(false)
                    setup.gone()
                }
            }
        } else {
            setup.gone()
        }

        // Shown while not dismissed and at least one of the four modules is enabled; with all four
        // disabled it is hidden even if never dismissed.
        if (userSettings.isGettingStartedShown() && (modularizationManager.hasPwdManager ||
                        modularizationManager.hasAliasManager || modularizationManager.hasFilterManager ||
                        modularizationManager.hasDataManager)) {
            gettingStarted.show()
            gettingStarted.setActionClickListener {
                (requireActivity() as HomeActivity).showGettingStarted()
            }
            gettingStarted.setCloseClickListener {
                showCloseDialog(R.string.gettingstarted_card_close_message) {
                    userSettings.setGettingStartedShown(false)
                    gettingStarted.gone()
                }
            }
        } else {
            gettingStarted.gone()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = findView(R.id.toolbar)
        scrollView = findView(R.id.scrollView)
        setup = findView(R.id.setupCard)
        gettingStarted = findView(R.id.gettingStartedCard)
        // Asks for insets to be dispatched again so the listener below runs for this newly created
        // view.
        ViewCompat.requestApplyInsets(view)
        // Pads only the toolbar and returns the insets unchanged, so they are not consumed.
        view.setOnApplyWindowInsetsListener { _, insets ->
            toolbar.setInsetsPadding(insets)
            insets
        }
        // On recreation the child fragment manager brings back the previous children, so adding
        // them again would create duplicates.
        if (savedInstanceState == null) {
            addChildFragments()
        }
        // Looks the toolbar up from the view directly and hands it to setupToolbar, which installs
        // the menu click handling.
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        setupToolbar(toolbar)
        // The spinner is cleared as soon as refresh() has been called on every child.
        pullToRefresh.setOnRefreshListener {
            refresh()
            pullToRefresh.isRefreshing = false
        }
    }

    /**
     * Forwards to every attached child; children that do not implement Refreshable are skipped by
     * the safe cast.
     */
    override fun refresh() {
        childFragmentManager.fragments.forEach {
            (it as? Refreshable)?.refresh()
        }
    }

    private fun setupToolbar(toolbar: Toolbar) {
        // Every handled menu entry opens an activity or screen on top of the hosting activity.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_contact -> {
                    // Redirect the user to the feedback link
                    WebViewActivity.start(requireActivity(), R.string.action_feedback,
                            Constants.WEBVIEW_FEEDBACK_URL, true)
                }
                R.id.menu_getting_started -> {
                    (requireActivity() as HomeActivity).showGettingStarted()
                }
                R.id.menu_help -> {
                    // Display the help page in WebView
                    WebViewActivity.start(requireActivity(), R.string.contextual_help_title,
                            "https://help.example/".toUri())
                }
                R.id.menu_settings -> {
                    val activity = requireActivity()
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                }
            }
            // Reports the click as handled for every item, including ids not matched above.
            true
        }
    }

    /**
     * Builds and displays the dialog when a
     * [DashboardCardView][gardenor.ui.dashboard.widget.DashboardCardView] is
     * closed.
     *
     * @param messageResId The resource id of the string to be displayed
     * as the dialog message.
     *
     * @param f The function to be invoked when the ok button is pressed.
     */
    private fun showCloseDialog(@StringRes messageResId: Int, f: () -> Unit) {
        // The dialog is built with the activity context and the OK action is run only from the
        // positive button.
        AlertDialog.Builder(requireActivity()).apply {
            setMessage(messageResId)
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // Starting the transition before f() runs lets the card's change to gone animate
                // inside the scroll view.
                TransitionManager.beginDelayedTransition(scrollView)
                f()
            }
        }.show()
    }

    /**
     * Defaults to true, so the setup card is eligible until the user dismisses it.
     */
    private fun UserSettings.isSetupCardShown(): Boolean =
            getBoolean("SHARED_PREFS_SETUP_SHOW_CARD", true)

    private fun UserSettings.setSetupCardShown(shown: Boolean) {
        putBoolean("SHARED_PREFS_SETUP_SHOW_CARD", shown)
    }

    /**
     * Defaults to true, so the getting started card is eligible until the user dismisses it.
     */
    private fun UserSettings.isGettingStartedShown(): Boolean =
            getBoolean("SHARED_PREFS_GETTING_STARTED_SHOW_CARD", true)

    private fun UserSettings.setGettingStartedShown(shown: Boolean) {
        putBoolean("SHARED_PREFS_GETTING_STARTED_SHOW_CARD", shown)
    }
}
