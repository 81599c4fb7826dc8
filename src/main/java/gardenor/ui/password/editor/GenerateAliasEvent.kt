/*
 * One-shot event carrying an async Alias; the secondary constructor wraps a known alias as
 * Success.
 */
package gardenor.ui.password.editor

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Success
import gardenor.ui.SingleEvent

data class GenerateAliasEvent(private val async: Async<Alias>) : SingleEvent<Async<Alias>>(async) {

    constructor(alias: Alias) : this(Success(alias))
}
