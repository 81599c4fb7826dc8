package gardenor.ui.password.manager

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized

import gardenor.api.model.data.Account
import gardenor.utils.Page

/**
 * @property data Loaded data.
 * @property sort Sort order.
 * @property fetch Async loading of data.
 * @property selection Selected items.
 * @property deletion Async deletion of data.
 */
data class PasswordManagerState(
    val data: List<Account> = listOf(),
    val sort: Sort = Sort(Sort.Type.BY_COMPANY, true),
    val fetch: Async<Page<Account>> = Loading(),
    val selection: Set<Int> = setOf(),
    val deletion: Async<Int> = Uninitialized
) : MvRxState
