/*
 * Shows a dashboard widget that charts monthly data amounts as a filled line chart. Two
 * subscriptions on a view model shared with the activity drive it. The first assigns a successful
 * refresh result to an observable property, which picks the loading, empty or content state and
 * draws the chart. The second shows or hides the overlay from the data-collection flag. Once the
 * overlay is dismissed, a local flag is ORed into that visibility check.
 */
package gardenor.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.activityViewModel
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.dashboard_data_left_content.chart
import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.api.model.dashboard.Dashboard
import gardenor.ui.home.HomeActivity
import gardenor.utils.Refreshable
import gardenor.utils.getThemeColor

class DataLeftFragment : DataCollectionFragment(R.layout.dashboard_data_collection_for_distribution_disabled_overlay),
    Refreshable {

    private val viewModel: DashboardDataViewModel by activityViewModel()

    /**
     * Every assignment runs the observer, even when it repeats the old value. Null shows loading,
     * and a totalCount of zero shows the empty state without drawing. Anything else redraws the
     * chart and then shows the content state.
     */
    private var value: Dashboard.DataLeft? by Delegates.observable<Dashboard.DataLeft?>(null) { _, _, dataLeft ->
        if (dataLeft == null) {
            showState(State.LOADING)
        } else if (dataLeft.totalCount == 0) {
            showState(State.EMPTY)
        } else {
            renderChart(dataLeft)
            showState(State.CONTENT)
        }
    }

    /**
     * Only onOverlayDismissed sets this, and nothing resets it. Once true, it forces the
     * overlay-visibility argument to true at each later emission.
     */
    private var dataCollectionEnabled: Boolean = false

    override fun onInfoButtonClicked() {
        (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.DATA)
    }

    override fun onOverlayDismissed() {
        dataCollectionEnabled = true
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dashboard_data_left_content, container, false)

    override fun createEmptyView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View =
        (super.createEmptyView(inflater, container, savedInstanceState) as InfoView).apply {
            setTitle(R.string.dashboard_widget_data_distribution_zero_state_title)
            setDescription(R.string.dashboard_widget_data_distribution_zero_state_description)
        }

    /**
     * This calls the base class's empty-view factory, so the info screen is also an InfoView, just
     * with different title and description strings.
     */
    override fun createInfoScreen(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View =
        (super.createEmptyView(inflater, container, savedInstanceState) as InfoView).apply {
            setTitle(R.string.dashboard_widget_data_amount_information_title)
            setDescription(R.string.dashboard_widget_data_amount_information_description)
        }

    override fun refresh() {
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setColorIndicator(getThemeColor(R.attr.colorDataMain))
        setTitle(R.string.dashboard_widget_data_amount_title)
        setSubtitle(R.string.dashboard_widget_data_amount_subtitle)

        contentView.addAccessibilityAction(
            AccessibilityNodeInfo.ACTION_CLICK,
            R.string.a11y_dashboard_widget_data_amount_openmanager
        )

        // This fires when either data or refresh changes, and a successful refresh takes priority.
        // Failed data shows the empty state but keeps the current value. Uninitialized data resets
        // value to null, which shows loading. Any other combination leaves the display as it is.
        viewModel.selectSubscribe(DashboardDataState::data, DashboardDataState::refresh) { data, refreshResponse ->
            if (refreshResponse is Success) {
                value = refreshResponse().dataLeft
            } else if (data is Fail) {
                showState(
                    State.EMPTY
                )
            } else if (data is Uninitialized) {
                value = null
            }
        }

        viewModel.selectSubscribe(DashboardDataState::isDataCollectionEnabled) {
            // The argument is true if the overlay was dismissed here or the flag loaded
            // successfully as true. A loading or failed flag with no dismissal gives false.
            setOverlayVisible(dataCollectionEnabled || (it is Success && it()))
        }
    }

    private fun renderChart(dataLeft: Dashboard.DataLeft?) {
        if (dataLeft == null) return
        val dataRecall = ArrayList<Entry>()
        val titles = ArrayList<String>()

        var amount: Float
        var value: String
        var index = 0.0F
        // The chart runs from the map's last key to its first, so the map's iteration order sets
        // the x order. For example, with three keys the entries sit at x 0, 1 and 2, and titles[0]
        // is built from the last key.
        for (month in dataLeft.monthly.keys.reversed()) {
            // Every key must have at least three characters; its first three become the x label.
            value = month.substring(0, 3)
            titles.add(value)
            // The key comes from the map's own key set, so the lookup finds it, but !! throws if
            // the stored value is null.
            amount = dataLeft.monthly[month]!!.toFloat()
            // Zero is replaced by a tiny non-zero value
            if (amount == 0f) {
                // This is the negative of the smallest positive float, about -1.4e-45, so the
                // point still sits visually on the zero line.
                amount = -Float.MIN_VALUE
            }

            dataRecall.add(Entry(index, amount))
            index += 1.0f
        }

        val lineDataSet = LineDataSet(dataRecall, "")
        lineDataSet.setDrawFilled(true)
        lineDataSet.setDrawCircles(false)
        lineDataSet.setDrawHighlightIndicators(false)
        lineDataSet.setColor(getThemeColor(R.attr.colorDataMain), 255)
        lineDataSet.fillColor = getThemeColor(R.attr.colorData100)
        lineDataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        lineDataSet.setDrawValues(false)
        lineDataSet.fillAlpha = 255
        lineDataSet.lineWidth= 2F
        val data = LineData(lineDataSet)
        data.isHighlightEnabled = false
        chart.data = data

        // change X-axis properties
        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        // A granularity of 1 keeps label positions on whole numbers, so toInt maps each one to an
        // entry index. The index must stay within titles.
        xAxis.valueFormatter = IAxisValueFormatter { value, axis -> titles[value.toInt()] }

        // disable Y-axis
        chart.axisLeft.isEnabled = false
        chart.axisLeft.setDrawGridLines(false)
        chart.axisRight.isEnabled = false

        // no description
        chart.description.isEnabled = false

        chart.legend.isEnabled = false

        chart.setDrawBorders(false)
        chart.setTouchEnabled(false)
        // This redraws the chart with the new data and axis settings.
        chart.invalidate()
    }
}
