/*
 * Holds the dashboard summary and the latest refresh result; both start Uninitialized until a
 * refresh runs.
 */
package gardenor.ui.dashboard

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.dashboard.DashboardSummary

data class DashboardSummaryState(
        val summary: Async<DashboardSummary> = Uninitialized,
        val refresh: Async<DashboardSummary> = Uninitialized
) : MvRxState
