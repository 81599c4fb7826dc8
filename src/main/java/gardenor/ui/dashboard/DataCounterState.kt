/*
 * Holds the data count and the latest refresh result, both starting Uninitialized.
 */
package gardenor.ui.dashboard

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized

data class DataCounterState(
    val count: Async<Int> = Uninitialized,
    val refresh: Async<Int> = Uninitialized
) : MvRxState
