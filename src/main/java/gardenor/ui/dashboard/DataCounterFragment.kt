/*
 * Configures the dashboard counter tile for data. Tapping the tile switches the home screen to its
 * data tab, and the tile's button opens the data generator and logs an analytics event. The shown
 * count follows the activity-scoped view model's successful loads, and refresh() asks that model
 * to reload.
 */
package gardenor.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.airbnb.mvrx.activityViewModel
import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.analytics.AddDataEvent
import gardenor.analytics.Screen
import gardenor.ui.data.generator.GenerateDataActivity
import gardenor.ui.home.HomeActivity
import gardenor.utils.getThemeColor
import gardenor.view.setClickAction

class DataCounterFragment :
    AbstractCounterFragment() {

    private val viewModel: DataCounterViewModel by activityViewModel()

    /* --------- lifecycle --------- */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        counterView.let { counter ->
            counter.setClickAction {
                (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.DATA)
            }

            counter.setButtonClickListener {
                val context = requireActivity()
                context.startActivity(Intent(context, GenerateDataActivity::class.java))
                // The entry animation is set right after startActivity so it applies to that
                // transition, sliding the new screen up while the current one stays.
                requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                analytics.trackEvent(AddDataEvent(Screen.DASHBOARD))
            }

            counter.colorIndicator = getThemeColor(R.attr.colorDataMain)
            counter.icon = counterView.context.getDrawable(R.drawable.ic_data)
            counter.title = counterView.context.getString(R.string.home_data_title)
            counter.setButtonContentDescription(R.string.a11y_datamanager_add_icon)
            counter.addAccessibilityAction(
                AccessibilityNodeInfo.ACTION_CLICK,
                R.string.a11y_dashboard_miniwidget_dm_openmanager
            )
        }

        // Only a Success of count reaches the tile, so loading or failure leaves the last shown
        // number in place; the refresh field is not observed here.
        viewModel.asyncSubscribe(DataCounterState::count, onSuccess = {
            count = it
        })
    }

    override fun refresh() {
        viewModel.refresh()
    }
}
