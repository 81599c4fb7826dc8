/*
 * Drives a dashboard widget that shows password strength counts as a donut chart with legend
 * labels, plus a zero state and an info screen. Data comes from the activity-scoped view model
 * into the observable `summary` property. Its observer picks the loading, empty or content state
 * and, for content, fills the chart and labels before showing them. The base fragment builds the
 * content, empty and info views through the create overrides. The subscription is registered in
 * onViewCreated, so binding, which reads contentView, only happens once the views exist.
 */
package gardenor.ui.dashboard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.airbnb.mvrx.activityViewModel
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import kotlin.properties.Delegates
import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.api.model.dashboard.PasswordSummary
import gardenor.ui.home.HomeActivity
import gardenor.utils.Refreshable
import gardenor.utils.getThemeColor
import gardenor.view.gone
import gardenor.view.show

/**
 * The Password Summary mini-Widget. Supports also a zerostate and an info screen.
 */
class PasswordSummaryFragment : ContentInfoViewFragment(), Refreshable {

    /**
     * activityViewModel scopes the view model to the host activity, so every fragment there using
     * it shares one state and one refresh.
     */
    private val viewModel: DashboardSummaryViewModel by activityViewModel()

    /**
     * Delegates.observable runs this block on every assignment, even when the new value equals the
     * old one, so each emission redoes the state choice and a full rebind.
     */
    private var summary: PasswordSummary? by Delegates.observable(null) { _, _, newValue ->
        val state = when {
            // When the summary wasn't initialized yet - we can safely assume
            // the widget state is loading (null summary == not initialized yet).
            newValue == null -> State.LOADING
            // A summary with a total of 0 shows the zerostate.
            newValue.total == 0 -> State.EMPTY
            // Otherwise bind the summary and show the content.
            else -> {
                // Binding runs before showState, so the chart and labels are already filled when
                // the content view becomes visible.
                bindSummaryViews(newValue)
                State.CONTENT
            }
        }

        // For example, a summary with total 0 yields EMPTY and leaves the chart views untouched.
        showState(state)
    }

    override fun onInfoButtonClicked() {
        (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.PASSWORD)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dashboard_password_summary_content, container, false)
    }

    override fun createEmptyView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // The cast to InfoView throws ClassCastException if the base empty view is of another
        // type.
        val emptyView = super.createEmptyView(inflater, container, savedInstanceState) as InfoView
        return emptyView.apply {
            setTitle(R.string.dashboard_widget_passwords_strength_zero_state_title)
            setDescription(R.string.dashboard_widget_passwords_strength_zero_state_description)
            setButton(R.string.passwordmanager_zerostate_button) {
                // The button opens the add-accounts bottom sheet in the parent fragment manager
                // under the tag "add_account".
                AddAccountsBottomSheetFragment().show(parentFragmentManager, "add_account")
            }
        }
    }

    override fun createInfoScreen(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // The info screen reuses the base empty view, so it has the same layout as the zero state
        // but its own texts and no button.
        val result = super.createEmptyView(inflater, container, savedInstanceState) as InfoView

        with(result) {
            setTitle(R.string.dashboard_widget_passwords_strength_information_title)
            setDescription(R.string.dashboard_widget_passwords_strength_information_description)
        }

        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setColorIndicator(getThemeColor(R.attr.colorPasswordMain))
        setTitle(R.string.dashboard_widget_passwords_strength_title)
        setSubtitle(R.string.dashboard_widget_passwords_strength_subtitle)

        // custom a11y click action
        contentView.addAccessibilityAction(
            AccessibilityNodeInfo.ACTION_CLICK,
            R.string.a11y_dashboard_widget_passwords_strength_openmanager
        )

        // The callback only receives the loaded value of the summary; its passwords part is
        // assigned to `summary`, which triggers the observer above.
        viewModel.asyncSubscribe(DashboardSummaryState::summary) { dashboard ->
            summary = dashboard.passwords
        }
    }

    /**
     * Trigger a re-fetch call of the summary. For getting the latest data.
     */
    override fun refresh() {
        // This only asks for new data; the views update later through the subscription in
        // onViewCreated.
        viewModel.refresh()
    }

    /**
     * Display the password summary in the views.
     */
    private fun bindSummaryViews(summary: PasswordSummary) {

        // An empty summary leaves the views as they were; the observer already routes a total of 0
        // to EMPTY before calling this.
        if (summary.total == 0) return

        // The entry order strong, good, weak must match the color order below, since colors pair
        // with entries by index.
        val values = ArrayList<PieEntry>()
        values.add(PieEntry(summary.strong.toFloat()))
        values.add(PieEntry(summary.good.toFloat()))
        values.add(PieEntry(summary.weak.toFloat()))

        val dataSet = PieDataSet(values, "")
        // Theme attributes are resolved to color ints: strong is green, good is orange and weak is
        // red.
        dataSet.colors =
            listOf(R.attr.colorGreenMain, R.attr.colorOrange500, R.attr.colorRedMain).map {
                getThemeColor(it)
            }
        dataSet.sliceSpace = 2f
        dataSet.selectionShift = 0f
        dataSet.valueTextSize = resources.getInteger(R.integer.font_normal).toFloat()
        // Transparent value text hides the numbers on the slices; the counts appear in the legend
        // labels instead.
        dataSet.valueTextColor = Color.TRANSPARENT

        val data = PieData(dataSet)

        val chart = contentView.findViewById<PieChart>(R.id.chart)
        chart.data = data

        chart.legend.isEnabled = false
        chart.isRotationEnabled = false
        chart.transparentCircleRadius = 0f
        // holeRadius is a percent of the chart radius, so 65 leaves a thin ring.
        chart.holeRadius = 65f
        chart.setTouchEnabled(false)
        chart.description.text = ""
        // invalidate forces a redraw so the new data and settings take effect.
        chart.invalidate()

        val tvStrong = contentView.findViewById<TextView>(R.id.label_strong)
        // The plural string is used only above 1. For strong = 3 it is formatted with 3, while 1
        // uses the singular text with no number.
        tvStrong.text = if (summary.strong > 1) {
            contentView.context.resources.getString(
                R.string.dashboard_widget_passwords_strength_legend_3_plural,
                summary.strong
            )
        } else {
            contentView.context.resources
                .getString(R.string.dashboard_widget_passwords_strength_legend_3)
        }

        val tvGood = contentView.findViewById<TextView>(R.id.label_good)
        tvGood.text = if (summary.good > 1) {
            contentView.context.resources.getString(
                R.string.dashboard_widget_passwords_strength_legend_2_plural,
                summary.good
            )
        } else {
            contentView.context.resources
                .getString(R.string.dashboard_widget_passwords_strength_legend_2)
        }

        val tvWeak = contentView.findViewById<TextView>(R.id.label_weak)
        tvWeak.text = if (summary.weak > 1) {
            contentView.context.resources.getString(
                R.string.dashboard_widget_passwords_strength_legend_1_plural,
                summary.weak
            )
        } else {
            contentView.context.resources
                .getString(R.string.dashboard_widget_passwords_strength_legend_1)
        }

        // A zero count hides both the label and its color dot. show() restores them on a later
        // bind, because the same views are reused each time.
        if (summary.strong == 0) {
            tvStrong.gone()
            contentView.findViewById<View>(R.id.circle_strong).gone()
        } else {
            tvStrong.show()
            contentView.findViewById<View>(R.id.circle_strong).show()
        }

        if (summary.good == 0) {
            tvGood.gone()
            contentView.findViewById<View>(R.id.circle_good).gone()
        } else {
            tvGood.show()
            contentView.findViewById<View>(R.id.circle_good).show()
        }

        if (summary.weak == 0) {
            tvWeak.gone()
            contentView.findViewById<View>(R.id.circle_weak).gone()
        } else {
            tvWeak.show()
            contentView.findViewById<View>(R.id.circle_weak).show()
        }
    }
}
