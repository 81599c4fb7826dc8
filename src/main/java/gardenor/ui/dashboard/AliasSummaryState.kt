/*
 * Holds two async results of the same list of company and count pairs, both starting
 * Uninitialized, which the summary fragment reads.
 */
package gardenor.ui.dashboard

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized

import gardenor.api.model.data.CompanyInterface

data class AliasSummaryState(
    val summary: Async<List<Pair<CompanyInterface, Int>>> = Uninitialized,
    val refresh: Async<List<Pair<CompanyInterface, Int>>> = Uninitialized
) : MvRxState
