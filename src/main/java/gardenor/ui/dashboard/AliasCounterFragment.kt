/*
 * Shows the alias count on the dashboard as a counter widget that opens the alias tab when tapped
 * and starts the alias editor from its button. The count comes from a summary view model shared
 * with the host activity, which this fragment also refreshes.
 */
package gardenor.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.airbnb.mvrx.activityViewModel

import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.analytics.AddAliasEvent
import gardenor.analytics.Screen
import gardenor.ui.alias.editor.AliasEditorActivity
import gardenor.ui.home.HomeActivity
import gardenor.utils.getThemeColor
import gardenor.view.setClickAction

class AliasCounterFragment : AbstractCounterFragment() {

    /**
     * Scoped to the host activity, so every fragment there asking for this type gets the same
     * instance and summary.
     */
    private val viewModel: DashboardSummaryViewModel by activityViewModel()

    override fun refresh() {
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        counterView.apply {
            // Assumes the host is HomeActivity; any other host makes this cast throw on click.
            setClickAction { (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.ALIAS) }
            setButtonClickListener {
                val context = requireActivity()
                val intent = Intent(context, AliasEditorActivity::class.java)
                context.startActivity(intent)
                // Called right after startActivity so the slide-up animation applies to the editor
                // opening.
                requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                analytics.trackEvent(AddAliasEvent(screen = Screen.DASHBOARD))
            }
            this.colorIndicator = this@AliasCounterFragment.getThemeColor(R.attr.colorAliasMain)
            this.icon = context.getDrawable(R.drawable.ic_alias)
            this.title = context.getString(R.string.home_alias_title)
            this.setButtonContentDescription(R.string.a11y_aliasmanager_add_icon)
            this.addAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_CLICK, R.string.a11y_dashboard_miniwidget_am_openmanager)
        }

        // Update the counter once the dashboard summary has loaded successfully
        viewModel.asyncSubscribe(DashboardSummaryState::summary) {
            count = it.aliases
        }
    }
}
