/*
 * One-shot event carrying the async result of a save as an account and password pair.
 */
package gardenor.ui.password.editor

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Success
import gardenor.api.model.data.Account
import gardenor.ui.SingleEvent

data class AccountSavedEvent(private val async: Async<Pair<Account, Password>>) : SingleEvent<Async<Pair<Account, Password>>>(async) {

    /**
     * Wraps an already finished pair in Success.
     */
    constructor(account: Account, password: Password) : this(Success(account to password))

}
