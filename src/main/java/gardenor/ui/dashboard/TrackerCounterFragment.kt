/*
 * Shows the tracker count in a dashboard counter widget whose view comes from
 * AbstractCounterFragment. onViewCreated sets up the widget's click, which switches the home
 * activity to the tracker tab, along with its color, icon, title and accessibility action. The
 * count is read from the injected UserSettings in refresh, which onResume calls so the number is
 * reloaded each time the fragment resumes.
 */
package gardenor.ui.dashboard

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.di.android.inject
import gardenor.service.trackerCount
import gardenor.settings.UserSettings
import gardenor.ui.dashboard.widget.DashboardCounterView
import gardenor.ui.home.HomeActivity
import gardenor.utils.Refreshable
import gardenor.utils.getThemeColor
import gardenor.view.setClickAction

/**
 * This is the Tracker mini-Widget representation at the Dashboard.
 */
class TrackerCounterFragment : AbstractCounterFragment(), Refreshable {

    /**
     * Injected [UserSettings] instance.
     */
    private val settings by inject<UserSettings>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast assumes the host activity is a HomeActivity and throws ClassCastException
        // otherwise.
        counterView.setClickAction { _: DashboardCounterView ->
            (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.TRACKER)
        }

        counterView.colorIndicator = getThemeColor(R.attr.colorTrackerMain)
        counterView.icon = counterView.context.getDrawable(R.drawable.ic_tracker)
        counterView.title = counterView.context.getString(R.string.home_tracker_title)

        counterView.addAccessibilityAction(
            AccessibilityNodeInfo.ACTION_CLICK,
            R.string.a11y_dashboard_miniwidget_tm_openmanager
        )
    }

    /**
     * Re-read the current tracker count.
     */
    override fun refresh() {
        // The stored tracker count is read on each call rather than cached, then converted with
        // toInt before being assigned to the inherited count.
        val count = settings.trackerCount.toInt()
        this.count = count
    }

    override fun onResume() {
        super.onResume()
        // refresh runs after super.onResume, so the count is re-read every time the fragment
        // returns to the foreground.
        refresh()
    }
}
