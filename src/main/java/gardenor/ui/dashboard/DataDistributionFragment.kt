/*
 * Shows a dashboard widget with a donut chart and a per-type legend counting stored email
 * addresses, phone numbers, passwords and cards. The view model is resolved lazily and scoped to
 * the hosting activity. onViewCreated subscribes to its dashboard state and its data-collection
 * flag. Each new distribution is written to an observable property, whose handler picks the
 * loading, empty or content state and builds the chart. refresh() only asks the view model to
 * reload, and the result comes back through the same subscription.
 */
package gardenor.ui.dashboard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.airbnb.mvrx.ActivityViewModelContext
import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.MvRxViewModelProvider
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx._fragmentArgsProvider
import com.airbnb.mvrx.lifecycleAwareLazy
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.dashboard_data_distrib_content.*
import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.api.model.dashboard.Dashboard
import gardenor.ui.home.HomeActivity
import gardenor.utils.Refreshable
import gardenor.utils.getThemeColor

class DataDistributionFragment :
    DataCollectionFragment(R.layout.dashboard_data_collection_for_distribution_disabled_overlay),
    Refreshable {

    /**
     * Set only by onOverlayDismissed and never cleared here. Once it is true, setOverlayVisible
     * always receives true, whatever isDataCollectionEnabled holds.
     */
    private var disabledOverlayShown = false

    /**
     * Uses ActivityViewModelContext, so the instance is tied to the hosting activity rather than
     * this fragment. The subscription added on creation calls postInvalidate on every state
     * change.
     */
    private val viewModelLazy = lifecycleAwareLazy<DashboardDataViewModel>(this) {
        MvRxViewModelProvider.get(
            DashboardDataViewModel::class.java,
            DashboardDataState::class.java,
            ActivityViewModelContext(this.requireActivity(), this._fragmentArgsProvider()),
            DashboardDataViewModel::class.java.name, false
        ).also {
            it.subscribe(this) {
                postInvalidate()
            }
        }
    }

    private val viewModel: DashboardDataViewModel
        get() = viewModelLazy.value

    /**
     * The handler runs on every assignment, including a repeated value. Null means LOADING. All
     * four counts at zero means EMPTY. Otherwise the chart and legend are rebuilt and CONTENT is
     * shown. Example: email 3, phone 1, password 0, cards 0 gives CONTENT, with the plural email
     * text formatted with 3, the singular phone text, and plural texts formatted with 0 for
     * passwords and cards.
     */
    private var distribution by Delegates.observable(null as Dashboard.DataDistribution?) { _, _, newDistribution ->
        showState(
            when {
                newDistribution === null -> State.LOADING
                newDistribution.let { it.cards == 0 && it.email == 0 && it.password == 0 && it.phone == 0 } -> State.EMPTY
                else -> {
                    // Entry order is email, phone, password, cards, and it must match the color
                    // list below. With that order email gets colorData200 and cards get
                    // colorData900.
                    val entries = mutableListOf<PieEntry>()
                    entries.add(PieEntry(newDistribution.email.toFloat()))
                    entries.add(PieEntry(newDistribution.phone.toFloat()))
                    entries.add(PieEntry(newDistribution.password.toFloat()))
                    entries.add(PieEntry(newDistribution.cards.toFloat()))

                    newDistribution.email.also {
                        dataDistributionEmail.text =
                            if (it == 1) getString(R.string.dashboard_widget_data_distribution_legend_emailaddress) else
                                getString(R.string.dashboard_widget_data_distribution_legend_emailaddress_plural, it)
                    }

                    newDistribution.phone.also {
                        dataDistributionPhone.text =
                            if (it == 1) getString(R.string.dashboard_widget_data_distribution_legend_phonenumber) else
                                getString(R.string.dashboard_widget_data_distribution_legend_phonenumber_plural, it)
                    }
                    newDistribution.password.also {
                        dataDistributionPassword.text =
                            if (it == 1) getString(R.string.dashboard_widget_data_distribution_legend_password) else
                                getString(R.string.dashboard_widget_data_distribution_legend_password_plural, it)
                    }
                    newDistribution.cards.also {
                        dataDistributionCard.text =
                            if (it == 1) getString(R.string.dashboard_widget_data_distribution_legend_creditcard) else
                                getString(R.string.dashboard_widget_data_distribution_legend_creditcard_plural, it)
                    }

                    val dataSet = PieDataSet(entries, "")
                    dataSet.sliceSpace = 2f
                    dataSet.colors = intArrayOf(
                        R.attr.colorData200,
                        R.attr.colorData400,
                        R.attr.colorData700,
                        R.attr.colorData900
                    ).map { resId ->
                        getThemeColor(resId)
                    }
                    // Slice values are drawn in transparent text, so only the slices show. The
                    // legend TextViews above carry the numbers instead.
                    dataSet.valueTextColor = Color.TRANSPARENT
                    // A zero shift keeps a highlighted slice in place; touch is also disabled
                    // below.
                    dataSet.selectionShift = 0f

                    val data = PieData(dataSet)

                    // The built-in description and legend are blanked because the custom legend
                    // views replace them. A 65 hole radius draws the pie as a ring. invalidate()
                    // redraws it with the new data.
                    chart.apply {
                        this.data = data
                        with(description) {
                            this.text = ""
                        }
                        with(legend) {
                            this.isEnabled = false
                        }
                        isRotationEnabled = false
                        setTransparentCircleRadius(0f)
                        holeRadius = 65f
                        setTouchEnabled(false)
                        invalidate()
                    }
                    State.CONTENT
                }
            }
        )
    }

    /**
     * Casts the host to HomeActivity, so hosting this fragment in any other activity throws here.
     */
    override fun onInfoButtonClicked() {
        (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.DATA)
    }

    /**
     * Only records the dismissal; the overlay visibility is recomputed the next time the
     * data-collection state is delivered.
     */
    override fun onOverlayDismissed() {
        disabledOverlayShown = true
    }

    override fun createEmptyView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View =
        (super.createEmptyView(inflater, container, savedInstanceState) as InfoView).apply {
            this.setTitle(R.string.dashboard_widget_data_amount_zero_state_title)
            this.setDescription(R.string.dashboard_widget_data_amount_zero_state_description)
        }

    /**
     * Builds on createEmptyView rather than a separate info layout, then overrides its title and
     * description with the information texts.
     */
    override fun createInfoScreen(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View =
        (super.createEmptyView(inflater, container, savedInstanceState) as InfoView).apply {
            this.setTitle(R.string.dashboard_widget_data_distribution_information_title)
            this.setDescription(R.string.dashboard_widget_data_distribution_information_description)
        }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dashboard_data_distrib_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setColorIndicator(getThemeColor(R.attr.colorDataMain))
        setTitle(R.string.dashboard_widget_data_distribution_title)
        setSubtitle(R.string.dashboard_widget_data_distribution_subtitle)
        contentView.addAccessibilityAction(
            AccessibilityNodeInfoCompat.ACTION_CLICK,
            R.string.a11y_dashboard_widget_data_distribution_openmanager
        )

        // Checks run in priority order. A successful refresh sets the distribution, even if data
        // failed. A data failure shows EMPTY without changing the distribution. Uninitialized data
        // resets to LOADING. In any other combination, such as data loading while refresh has not
        // succeeded, the widget is left as it was. A successful data value alone never fills the
        // chart.
        viewModel.selectSubscribe(
            DashboardDataState::data,
            DashboardDataState::refresh
        ) { data: Async<Dashboard>, refresh: Async<Dashboard> ->
            if (refresh is Success) {
                distribution = refresh().dataDistribution
            } else if (data is Fail) {
                showState(State.EMPTY)
            } else if (data is Uninitialized) {
                distribution = null
            }
        }
        // Only a Success carrying true counts as enabled; Loading, Fail and Uninitialized all pass
        // false unless the overlay was already dismissed.
        viewModel.selectSubscribe(DashboardDataState::isDataCollectionEnabled) { isDataCollectionEnabled ->
            setOverlayVisible(disabledOverlayShown ||
                (isDataCollectionEnabled is Success && isDataCollectionEnabled()))
        }

    }

    /**
     * Results reach the widget through the refresh branch of the subscription in onViewCreated.
     */
    override fun refresh() {
        viewModel.refresh()
    }

}
