/*
 * Holds the MvRx state for an alias preview: the alias, its blocked flag and senders, plus Async
 * status for update, sender update, delete, linked-alias loading and refresh, each starting
 * Uninitialized.
 */
package gardenor.ui.alias.preview

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.data.LinkedAlias

data class AliasPreviewState(
    val alias: Alias,
    val isBlocked: Boolean,
    val senders: List<Sender>,
    val updateAlias: Async<Unit> = Uninitialized,
    val updateSender: Async<Unit> = Uninitialized,
    val deleteAlias: Async<Unit> = Uninitialized,
    val linked: Async<List<LinkedAlias>> = Uninitialized,
    val refresh: Async<Unit> = Uninitialized
) : MvRxState
