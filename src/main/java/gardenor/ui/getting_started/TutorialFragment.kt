/*
 * Shows a list of getting-started cards, each of which records its flow in
 * GettingStartedStateManager and then opens the screen or home tab where that task is done.
 * ModularizationManager's feature flags decide which cards are shown and wired, once, when the
 * view is created; the install-extension card is shown in every case. On every resume the fragment
 * enables the state manager, swaps the icons of completed flows to a check mark, and shows a setup
 * card only while PermissionsUtil reports a missing permission.
 */
package gardenor.ui.getting_started

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import kotlinx.android.synthetic.main.tutorial_fragment.*
import gardenor.R
import gardenor.di.android.inject
import gardenor.ui.BaseFragment
import gardenor.ui.ModularizationManager
import gardenor.ui.dashboard.widget.DashboardCardView
import gardenor.ui.getting_started.GettingStartedStateManager.Flow
import gardenor.ui.home.HomeActivity
import gardenor.ui.import_.ImportAccountsActivity
import gardenor.ui.welcome.WelcomeSetupActivity
import gardenor.utils.PermissionsUtil
import gardenor.utils.getThemeColor
import gardenor.utils.setFragmentLightStatusBar
import gardenor.view.show

class TutorialFragment : BaseFragment() {
    private val modularizationManager: ModularizationManager by inject()
    private val gettingStartedStateManager: GettingStartedStateManager by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.tutorial_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentLightStatusBar(true)
        setupCardClickListeners()
    }

    @Suppress("CyclomaticComplexMethod")
    private fun setupCardClickListeners() {
        // A card gets a click listener only when its module flag is set, so a card for an absent
        // module never records or starts a flow.
        if (modularizationManager.hasFilterManager) {
            gtBlockTracker.show()
            gtBlockTracker.setOnClickListener {
                // The flow is recorded first, then the tab is switched; the cast requires the host
                // to be HomeActivity and throws ClassCastException under any other activity.
                gettingStartedStateManager.setCurrentFlow(Flow.BLOCK_TRACKERS)
                (activity as HomeActivity).selectTab(HomeActivity.Tab.TRACKER)
            }
        }
        if (modularizationManager.hasPwdManager) {
            gtImport.show()
            gtImport.setOnClickListener {
                gettingStartedStateManager.setCurrentFlow(Flow.IMPORT)
                // requireActivity throws IllegalStateException if the click arrives while the
                // fragment is detached.
                val context: Context = requireActivity()
                context.startActivity(Intent(context, ImportAccountsActivity::class.java))
            }

            // The save-account card shares the password-manager flag with the import card, so both
            // appear or neither does.
            gsSaveAccount.show()
            gsSaveAccount.setOnClickListener {
                gettingStartedStateManager.setCurrentFlow(Flow.CREATE_ACCOUNT)
                val context: Context = requireActivity()
                context.startActivity(Intent(context, GettingStartedWidgetActivity::class.java))
            }
        }

        if (modularizationManager.hasDataManager) {
            gtPersonalDataEncrypt.show()
            gtPersonalDataEncrypt.setOnClickListener {
                gettingStartedStateManager.setCurrentFlow(Flow.CREATE_MANUAL_DATA)
                (activity as HomeActivity).selectTab(HomeActivity.Tab.DATA)
            }
        }

        if (modularizationManager.hasAliasManager) {
            gtCreateAlias.show()
            gtCreateAlias.setOnClickListener {
                gettingStartedStateManager.setCurrentFlow(Flow.CREATE_ALIAS)
                // Unlike the other cards, this one starts its activity through the fragment's own
                // startActivity rather than the host activity's.
                startActivity(Intent(requireActivity(), GettingStartedCreateAliasActivity::class.java))
            }
        }

        gsInstallExt.show()
        gsInstallExt.setOnClickListener {
            gettingStartedStateManager.setCurrentFlow(Flow.INSTALL_EXT)
            val context: Context = requireActivity()
            context.startActivity(Intent(context, GettingStartedInstallExtActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The manager is enabled on every resume, before any flow's completion is read below.
        gettingStartedStateManager.isEnabled = true
        updateCardStates()
        updateSetupCard()
    }

    /**
     * Only completed flows are touched: each such card gets its own icon on a surface circle plus
     * a check on a green circle, tinted from theme attributes. There is no branch for incomplete
     * flows, so a card keeps whatever icons it already has.
     */
    private fun updateCardStates() {
        // completed flows get a check icon on a green circle
        if (gettingStartedStateManager.isFlowCompleted(Flow.BLOCK_TRACKERS)) {
            // The null-safe lookups make this a no-op when the view is gone or the card is absent
            // from the layout, and a completed card is updated even if its module flag hid it.
            view?.findViewById<GettingStartedCardView>(R.id.gtBlockTracker)?.setIcons(
                R.drawable.ic_tracker,
                R.drawable.circle_surface200,
                getThemeColor(R.attr.colorOnSurface100GrayHigh),
                R.drawable.ic_check,
                R.drawable.circle_green,
                getThemeColor(R.attr.colorOnGreenDefaultHigh)
            )
        }
        if (gettingStartedStateManager.isFlowCompleted(Flow.CREATE_MANUAL_DATA)) {
            view?.findViewById<GettingStartedCardView>(R.id.gtPersonalDataEncrypt)?.setIcons(
                R.drawable.ic_data,
                R.drawable.circle_surface200,
                getThemeColor(R.attr.colorOnSurface100GrayHigh),
                R.drawable.ic_check,
                R.drawable.circle_green,
                getThemeColor(R.attr.colorOnGreenDefaultHigh)
            )
        }

        if (gettingStartedStateManager.isFlowCompleted(Flow.IMPORT)) {
            view?.findViewById<GettingStartedCardView>(R.id.gtImport)?.setIcons(
                R.drawable.ic_password,
                R.drawable.circle_surface200,
                getThemeColor(R.attr.colorOnSurface100GrayHigh),
                R.drawable.ic_check,
                R.drawable.circle_green,
                getThemeColor(R.attr.colorOnGreenDefaultHigh)
            )
        }

        // This card reuses the password icon that the import card also uses.
        if (gettingStartedStateManager.isFlowCompleted(Flow.CREATE_ACCOUNT)) {
            view?.findViewById<GettingStartedCardView>(R.id.gsSaveAccount)?.setIcons(
                R.drawable.ic_password,
                R.drawable.circle_surface200,
                getThemeColor(R.attr.colorOnSurface100GrayHigh),
                R.drawable.ic_check,
                R.drawable.circle_green,
                getThemeColor(R.attr.colorOnGreenDefaultHigh)
            )
        }

        if (gettingStartedStateManager.isFlowCompleted(Flow.INSTALL_EXT)) {
            view?.findViewById<GettingStartedCardView>(R.id.gsInstallExt)?.setIcons(
                R.drawable.ic_settings,
                R.drawable.circle_surface200,
                getThemeColor(R.attr.colorOnSurface100GrayHigh),
                R.drawable.ic_check,
                R.drawable.circle_green,
                getThemeColor(R.attr.colorOnGreenDefaultHigh)
            )
        }
    }

    private fun updateSetupCard() {
        // Each branch looks gtSetupCard up again with null-safe calls, so a layout without it
        // changes nothing.
        if (PermissionsUtil.isPermissionMissing(requireContext())) {
            view?.findViewById<DashboardCardView>(R.id.gtSetupCard)?.run {
                // Hiding the close button keeps the setup card from being dismissed while a
                // permission is missing.
                findViewById<ImageButton>(R.id.close)?.visibility = View.GONE
            }
            view?.findViewById<DashboardCardView>(R.id.gtSetupCard)?.visibility = View.VISIBLE
            // The listener is set again on every resume while the permission is missing, replacing
            // the previous one.
            view?.findViewById<DashboardCardView>(R.id.gtSetupCard)?.setActionClickListener(View.OnClickListener {
                val context: Context = requireActivity()
                context.startActivity(Intent(context, WelcomeSetupActivity::class.java))
            })
        } else {
            // Once PermissionsUtil reports no missing permission, the card is hidden on the next
            // resume.
            view?.findViewById<DashboardCardView>(R.id.gtSetupCard)?.visibility = View.GONE
        }
    }
}
