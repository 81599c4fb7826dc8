/*
 * Wraps the async result of deleting an account as a one-shot event.
 */
package gardenor.ui.password.editor

import com.airbnb.mvrx.Async
import gardenor.ui.SingleEvent

data class AccountDeletedEvent(private val async: Async<Any>) : SingleEvent<Async<Any>>(async) {
}
