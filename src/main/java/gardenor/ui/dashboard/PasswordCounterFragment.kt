/*
 * Sets up the dashboard's password counter tile and keeps its count in step with the
 * activity-scoped summary view model. refresh delegates to that shared view model, so every
 * fragment of the same activity that uses it shares one state. onViewCreated wires the tile tap to
 * switch the home tab and the add button to open AccountPreviewActivity. It then sets the colour,
 * icon, title and accessibility text, and finally subscribes to summary updates.
 */
package gardenor.ui.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import com.airbnb.mvrx.activityViewModel

import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.analytics.AddAccountEvent
import gardenor.analytics.Screen
import gardenor.api.model.dashboard.PasswordSummary
import gardenor.ui.dashboard.widget.DashboardCounterView
import gardenor.ui.home.HomeActivity
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.utils.getThemeColor
import gardenor.view.setClickAction

class PasswordCounterFragment : AbstractCounterFragment() {

    private val summaryViewModel: DashboardSummaryViewModel by activityViewModel()

    override fun refresh() {
        summaryViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val counterView: DashboardCounterView = this.counterView
        counterView.setClickAction {
            (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.PASSWORD)
        }
        counterView.setButtonClickListener {
            val context: Context = requireActivity()
            val intent = Intent(context, AccountPreviewActivity::class.java)
            context.startActivity(intent)
            // Must follow startActivity so the slide-up animation applies to that transition.
            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            analytics.trackEvent(AddAccountEvent(Screen.DASHBOARD))
        }

        counterView.addAccessibilityAction(
            AccessibilityNodeInfo.ACTION_CLICK,
            R.string.a11y_dashboard_miniwidget_pm_openmanager
        )

        counterView.colorIndicator = getThemeColor(R.attr.colorPasswordMain)
        counterView.icon = counterView.context.getDrawable(R.drawable.ic_password)
        counterView.title = counterView.context.getString(R.string.home_password_title)
        counterView.setButtonContentDescription(R.string.a11y_passwordmanager_add_icon)

        // asyncSubscribe calls back only on Success, so the count stays unchanged while the
        // summary is loading or after a failure.
        summaryViewModel.asyncSubscribe(DashboardSummaryState::summary) { summary ->
            val passwordsSummary: PasswordSummary = summary.passwords
            count = passwordsSummary.total
        }
    }
}
