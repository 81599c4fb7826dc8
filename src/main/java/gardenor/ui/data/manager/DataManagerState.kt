/*
 * Holds the data manager screen's immutable MvRx state: the loaded companies, a fetch that starts
 * as Loading, a set of selected Int keys, and async status for data collection and deletion.
 */
package gardenor.ui.data.manager

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.data.Company
import gardenor.utils.Page

data class DataManagerState(
    val data: List<Company> = emptyList<Company>(),
    val fetch: Async<Page<Company>> = Loading(),
    val selection: Set<Int> = emptySet(),
    val isDataCollectionEnabled: Async<Boolean> = Uninitialized,
    val deletion: Async<Unit> = Uninitialized
) : MvRxState
