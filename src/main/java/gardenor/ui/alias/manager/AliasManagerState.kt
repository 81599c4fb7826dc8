/*
 * Screen state for the alias manager: the rows, the active sort, the selected ints, and the
 * progress of the fetch, linked-alias and deletion calls. Fetch starts as Loading; the other calls
 * start as Uninitialized.
 */
package gardenor.ui.alias.manager

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.data.LinkedAlias
import gardenor.utils.Page

data class AliasManagerState(
		val data: List<AliasManagerModel> = emptyList(),
		val sort: Sort = Sort(Sort.Type.BY_COMPANY, true),
		val fetch: Async<Page<AliasManagerModel>> = Loading(),
		val selection: Set<Int> = emptySet(),
		val linked: Async<List<LinkedAlias>> = Uninitialized,
		val deletion: Async<Int> = Uninitialized
) : MvRxState
