/*
 * Shows the user's interests as up to five horizontal bars in a dashboard widget, with loading,
 * empty and error states. onViewCreated subscribes to the activity-scoped view model. A successful
 * refresh result is assigned to data, and the observable setter of data picks the state to show
 * and calls renderBars when there are entries. renderBars drops adult interests, sorts the rest by
 * count in descending order and works out the scale. bindBar then fills one bar slot per index and
 * hides the slots that have no interest. refresh() only asks the view model for new data, and the
 * answer comes back through the same subscription.
 */
package gardenor.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.activityViewModel
import kotlin.math.ln
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.dashboard_digital_footprint_content.*
import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.api.model.dashboard.Interest
import gardenor.ui.dashboard.ContentInfoViewFragment.InfoView
import gardenor.ui.dashboard.ContentInfoViewFragment.State.CONTENT
import gardenor.ui.dashboard.ContentInfoViewFragment.State.EMPTY
import gardenor.ui.dashboard.ContentInfoViewFragment.State.LOADING
import gardenor.ui.home.HomeActivity
import gardenor.utils.Refreshable
import gardenor.utils.getThemeColor
import gardenor.view.gone
import gardenor.view.show

class DigitalFootprintFragment : DataCollectionFragment(0), Refreshable {

    private val viewModel: DigitalFootprintViewModel by activityViewModel()
    /**
     * The handler runs on every assignment, even of an equal value. null maps to LOADING, and an
     * empty list sets the zero-state description before EMPTY. Any other list draws the bars first
     * and then shows CONTENT.
     */
    private var data: List<Interest>? by Delegates.observable(null) { _, _, newData ->
        val state = when {
            newData == null -> LOADING
            newData.isEmpty() -> {
                (emptyView as InfoView).setDescription(R.string.dashboard_widget_digital_footprint_zero_state_description)
                EMPTY
            }
            else -> CONTENT.also { renderBars(newData) }
        }
        showState(state)
    }

    /**
     * The cast throws if the fragment is hosted by any activity other than HomeActivity.
     */
    override fun onInfoButtonClicked() {
        (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.DATA)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dashboard_digital_footprint_content, container, false)

    override fun createEmptyView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View =
        super.createEmptyView(inflater, container, savedInstanceState).apply {
            (this as InfoView).setTitle(R.string.dashboard_widget_digital_footprint_zero_state_title)
        }

    /**
     * Builds the info screen from the base empty view and gives it its own title and description.
     */
    override fun createInfoScreen(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View =
        super.createEmptyView(inflater, container, savedInstanceState).apply {
            (this as InfoView).setTitle(R.string.dashboard_widget_digital_footprint_information_title)
            setDescription(R.string.dashboard_widget_digital_footprint_information_description)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setColorIndicator(getThemeColor(R.attr.colorDataMain))
        setTitle(R.string.dashboard_widget_digital_footprint_title)
        setSubtitle(R.string.dashboard_widget_digital_footprint_subtitle)
        contentView.addAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, R.string.a11y_dashboard_widget_digital_footprint_openmanager)

        // The lambda runs whenever either property changes. A successful refresh takes priority
        // over the interests result. Other cases, such as interests still loading, leave the
        // widget as it is.
        viewModel.selectSubscribe(DigitalFootprintState::interests, DigitalFootprintState::refresh) { interests, refresh ->
            when {
                // Invoking the Async returns the value it holds, which reaches the UI through the
                // observable setter of data.
                refresh is Success -> data = refresh()
                // The error description is set after showState(EMPTY), so it replaces whatever
                // description the empty view had before.
                interests is Fail -> {
                    showState(EMPTY)
                    (emptyView as InfoView).setDescription(R.string.classification_api_url_error)
                }
                // Resetting data to null shows LOADING again.
                interests is Uninitialized -> data = null
            }
        }
    }

    /**
     * The new list arrives later through the refresh property watched in onViewCreated.
     */
    override fun refresh() { viewModel.refresh() }

    private fun renderBars(interests: List<Interest>) {

        // The data setter never passes an empty list, so this is only a guard.
        if (interests.isEmpty()) return

        // Adult interests are left out; largest counts come first.
        val interestsLongSize5 =
            interests.filter { !isAdultInterest(it) }.sortedBy { it.count }.reversed()

        // If every interest is adult, the list is empty and the maximum stays 0. The division by
        // it in bindBar is then never reached, because every slot is hidden.
        var interestsLongSizeMaxCount = 0f
        for (i in interestsLongSize5) {
            if (i.count > interestsLongSizeMaxCount) interestsLongSizeMaxCount = i.count.toFloat()
        }

        // Logarithm of the largest count, base of the logarithmic part of the bar width
        val interestsLongSizeMaxCountNormalizationBase =
            ln(interestsLongSizeMaxCount + 0.01f)

        // first of five bar
        val barUpper1 = bar1
        val barUpper1_1 = bar1_bar_layout
        val textNb1 = bar1_nb
        val textType1 = bar1_name
        // Slot indices 0 to 4 map to the sorted list, so any interests past the fifth are not
        // shown.
        bindBar(
            barUpper1,
            barUpper1_1,
            textNb1,
            textType1,
            interestsLongSize5,
            0,
            interestsLongSizeMaxCount,
            interestsLongSizeMaxCountNormalizationBase
        )

        // second of five bar
        val barUpper2 = bar2
        val barUpper2_2 = bar2_bar_layout
        val textNb2 = bar2_nb
        val textType2 = bar2_name
        bindBar(
            barUpper2,
            barUpper2_2,
            textNb2,
            textType2,
            interestsLongSize5,
            1,
            interestsLongSizeMaxCount,
            interestsLongSizeMaxCountNormalizationBase
        )

        // third of five bar
        val barUpper3 = bar3
        val barUpper3_3 = bar3_bar_layout
        val textNb3 = bar3_nb
        val textType3 = bar3_name
        bindBar(
            barUpper3,
            barUpper3_3,
            textNb3,
            textType3,
            interestsLongSize5,
            2,
            interestsLongSizeMaxCount,
            interestsLongSizeMaxCountNormalizationBase
        )

        // fourth of five bar
        val barUpper4 = bar4
        val barUpper4_4 = bar4_bar_layout
        val textNb4 = bar4_nb
        val textType4 = bar4_name
        bindBar(
            barUpper4,
            barUpper4_4,
            textNb4,
            textType4,
            interestsLongSize5,
            3,
            interestsLongSizeMaxCount,
            interestsLongSizeMaxCountNormalizationBase
        )

        // last of five bar
        val barUpper5 = bar5
        val barUpper5_5 = bar5_bar_layout
        val textNb5 = bar5_nb
        val textType5 = bar5_name
        bindBar(
            barUpper5,
            barUpper5_5,
            textNb5,
            textType5,
            interestsLongSize5,
            4,
            interestsLongSizeMaxCount,
            interestsLongSizeMaxCountNormalizationBase
        )
    }

    private fun bindBar(
        barUpper: View,
        bar: View,
        textNb: TextView,
        textType: TextView,
        interests: List<Interest>,
        index: Int,
        interestsLongSizeMaxCount: Float,
        interestsLongSizeMaxCountNormalizationBase: Float
    ) {
        // A slot is shown only when the list has an entry at its index. Otherwise the whole row is
        // removed from the layout.
        if (index < interests.size) {

            with(barUpper) {
                show()
            }

            // Custom normalization: half logarithmic, half linear. 0.5f increases the perceived size of small topics
            val margin =
                ((0.5f * ln((interests[index].count + 0.01).toFloat())) / interestsLongSizeMaxCountNormalizationBase
                        + (1 - 0.5f) * interests[index].count / interestsLongSizeMaxCount)

            // Width fraction = 0.72 × margin + 0.03. With a maximum of 100 and a count of 10, the
            // log half is 0.5 × ln(10.01) / ln(100.01) ≈ 0.25 and the linear half is 0.5 × 10 /
            // 100 = 0.05. That gives a margin of about 0.30 and a width of about 0.25. The largest
            // interest gets a margin of 1, so its width is 0.75.
            val barLayoutParams = bar.layoutParams as ConstraintLayout.LayoutParams
            barLayoutParams.matchConstraintPercentWidth = (0.72f * margin + 0.03f)
            // The params are assigned back so that the view picks up the changed width and lays
            // itself out again.
            bar.layoutParams = barLayoutParams

            textNb.text = interests[index].count.toString()
            textType.text = interests[index].value
        } else {
            with(barUpper) {
                gone()
            }
        }
    }

    /**
     * Matches the value "adult" in any letter case; other values are kept.
     */
    private fun isAdultInterest(it: Interest) = it.value.equals("adult", true)
}
