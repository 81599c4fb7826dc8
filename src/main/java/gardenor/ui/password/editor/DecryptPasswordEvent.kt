/*
 * One-shot event carrying an async Password; the secondary constructor wraps a known password as
 * Success.
 */
package gardenor.ui.password.editor

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.Success
import gardenor.ui.SingleEvent

data class DecryptPasswordEvent(private val async: Async<Password>) : SingleEvent<Async<Password>>(async) {

    constructor(password: Password) : this(Success(password))
}
