/*
 * Shows a dashboard card that ranks up to five companies by an integer count, drawing each one as
 * a bar whose width mixes a log scale and a linear scale. The data comes from the activity-scoped
 * AliasSummaryViewModel. onViewCreated subscribes to its summary and refresh fields, and assigning
 * the data property drives both the rendering and the switch between loading, empty and content
 * states. The info button moves HomeActivity to its alias tab, and refresh() passes the call to
 * the view model. imageLoader is set in onViewCreated and must exist before any render happens.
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

import kotlinx.android.synthetic.main.dashboard_alias_summary_content.*

import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.api.model.data.CompanyInterface
import gardenor.ui.home.HomeActivity
import gardenor.utils.ImageLoader
import gardenor.utils.Refreshable
import gardenor.utils.getThemeColor
import gardenor.view.gone
import gardenor.view.show
import gardenor.widget.CompositeBadgeView

class AliasSummaryFragment : ContentInfoViewFragment(), Refreshable {
    private val viewModel: AliasSummaryViewModel by activityViewModel()

    /**
     * Every assignment fires this callback, so the property also works as the render trigger: null
     * means loading, an empty list means the zero state, and any other list draws the rows before
     * the content is shown.
     */
    private var data by Delegates.observable<List<Pair<CompanyInterface, Int>>?>(null) { _, _, summary ->
        val state = when {
            summary == null -> State.LOADING
            summary.isEmpty() -> State.EMPTY
            else -> {
                renderSummary(summary)
                State.CONTENT
            }
        }
        showState(state)
    }

    private lateinit var imageLoader: ImageLoader

    override fun onInfoButtonClicked() {
        (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.ALIAS)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dashboard_alias_summary_content, container, false)
    }

    override fun createEmptyView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return (super.createEmptyView(inflater, container, savedInstanceState) as InfoView).apply {
            setTitle(R.string.dashboard_widget_alias_senders_zero_state_title)
            setDescription(R.string.dashboard_widget_alias_senders_zero_state_description)
        }
    }

    override fun createInfoScreen(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // Builds the info screen from the same empty-view InfoView and only changes its title and
        // description.
        return (super.createEmptyView(inflater, container, savedInstanceState) as InfoView).apply {
            setTitle(R.string.dashboard_widget_alias_senders_information_title)
            setDescription(R.string.dashboard_widget_alias_senders_information_description)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imageLoader = ImageLoader(this)

        setColorIndicator(getThemeColor(gardenor.R.attr.colorAliasMain))
        setTitle(R.string.dashboard_widget_alias_senders_title)
        setSubtitle(R.string.dashboard_widget_alias_senders_subtitle)
        contentView.addAccessibilityAction(
            AccessibilityNodeInfo.ACTION_CLICK,
            R.string.a11y_dashboard_widget_alias_senders_openmanager
        )

        // A successful refresh result takes priority over summary. A failed summary shows the zero
        // state, an uninitialized one sets loading, and any other combination leaves the card as
        // it is.
        viewModel.selectSubscribe(
            AliasSummaryState::summary,
            AliasSummaryState::refresh
        ) { summary, refresh ->
            if (refresh is Success)
                this.data = refresh()
            else if (summary is Fail)
                showState(State.EMPTY)
            else if (summary is Uninitialized)
                this.data = null
        }
    }

    override fun refresh() {
        viewModel.refresh()
    }

    private fun renderSummary(summary: List<Pair<CompanyInterface, Int>>) {
        if (summary.isEmpty()) return

        // Mixes a logarithmic and a linear scale, both relative to the top sender
        fun logSkew(
            count: Float,
            maxCount: Float,
            maxLog: Float,
            power: Float = 0.5f
        ): Float {
            return ln((count.toDouble() + 0.01).toFloat()) * power / maxLog + (1 - power) * count / maxCount
        }

        // The first entry is taken as the top sender, so the list is expected in descending order
        // by count.
        val highValue = summary[0].second.toFloat()
        val highLog = ln(0.01f + highValue)

        // Maps a count to a width from about 0.03 to 0.75. With a top value of 100, a count of 100
        // gives 0.5 + 0.5 = 1, which becomes 0.75, and a count of 1 gives about 0.001 + 0.005,
        // which becomes about 0.034.
        fun barFraction(count: Float) =
            logSkew(count, highValue, highLog, power = 0.5f) * .72f + .03f

        fun View.bindSender(
            i: Int,
            background: View,
            textView: TextView,
            nameView: TextView,
            iconView: CompositeBadgeView
        ) {
            // An index past the end of the list hides its row, so a list shorter than five shows
            // fewer bars.
            if (i < summary.size) {
                show()

                val value = summary[i].second
                val valueFraction = barFraction(value.toFloat())
                (background.layoutParams as ConstraintLayout.LayoutParams).apply {
                    matchConstraintPercentWidth = valueFraction
                }.also { background.layoutParams = it }
                textView.text = value.toString()
                nameView.text = summary[i].first.name
                imageLoader.loadCompanyBadge(summary[i].first, iconView)
            } else
                gone()
        }

        // Only the first five entries have rows, and any later entries are not drawn.
        bar1.bindSender(0, bar1_bar_layout, bar1_nb, bar1_name, bar1CompanyIcon)
        bar2.bindSender(1, bar2_bar_layout, bar2_nb, bar2_name, bar2CompanyIcon)
        bar3.bindSender(2, bar3_bar_layout, bar3_nb, bar3_name, bar3CompanyIcon)
        bar4.bindSender(3, bar4_bar_layout, bar4_nb, bar4_name, bar4CompanyIcon)
        bar5.bindSender(4, bar5_bar_layout, bar5_nb, bar5_name, bar5CompanyIcon)
    }
}
