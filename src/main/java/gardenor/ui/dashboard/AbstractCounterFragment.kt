/*
 * Base for dashboard fragments that show a single number. The inflated layout is cast to
 * DashboardCounterView and kept in counterView, and subclasses drive that view by assigning count.
 */
package gardenor.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import kotlin.properties.Delegates
import gardenor.R
import gardenor.ui.BaseFragment
import gardenor.ui.dashboard.widget.DashboardCounterView
import gardenor.utils.Refreshable

/**
 * Changes to [count] are animated on the counter view; the current value is applied
 * without animation when the view is created.
 */
abstract class AbstractCounterFragment : BaseFragment(R.layout.dashboard_counter_fragment), Refreshable {

    protected lateinit var counterView: DashboardCounterView

    /**
     * A null value clears the display at once. Because counterView is lateinit, count must be
     * assigned only after onCreateView has run.
     */
    protected var count: Int? by Delegates.observable<Int?>(null) { _, _, newValue ->
        if (newValue == null) counterView.count = null
        else counterView.animateCount(newValue).start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): DashboardCounterView {
        counterView = super.onCreateView(inflater, container, savedInstanceState) as DashboardCounterView
        return counterView.apply {
            // Applies the value the fragment already holds directly, so a recreated view shows it
            // without animating.
            this.count = this@AbstractCounterFragment.count
        }
    }
}
