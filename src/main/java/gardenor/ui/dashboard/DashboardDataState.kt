/*
 * Holds the dashboard screen's state: loaded dashboard data, whether data collection is enabled,
 * and the latest refresh result.
 */
package gardenor.ui.dashboard

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.dashboard.Dashboard

data class DashboardDataState(
    val data: Async<Dashboard> = Uninitialized,
    val isDataCollectionEnabled: Async<Boolean> = Uninitialized,
    val refresh: Async<Dashboard> = Uninitialized
) : MvRxState
