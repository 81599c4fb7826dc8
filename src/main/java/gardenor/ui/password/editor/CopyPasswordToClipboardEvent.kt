/*
 * Wraps an async UnsecureMessage result in a one-shot event for copying a password.
 */
package gardenor.ui.password.editor

import com.airbnb.mvrx.Async
import gardenor.api.model.UnsecureMessage
import gardenor.ui.SingleEvent

data class CopyPasswordToClipboardEvent(private val async: Async<UnsecureMessage>) : SingleEvent<Async<UnsecureMessage>>(async)
