/*
 * Holds the first load and the refresh of the interest list as separate async results, both
 * starting Uninitialized.
 */
package gardenor.ui.dashboard

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.dashboard.Interest

data class DigitalFootprintState(
    val interests: Async<List<Interest>> = Uninitialized,
    val refresh: Async<List<Interest>> = Uninitialized
) : MvRxState
