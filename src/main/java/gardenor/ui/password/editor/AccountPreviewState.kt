/*
 * Immutable state for the account editor, holding the account's fields, the editing mode, an async
 * companies list and a one-shot event.
 */
package gardenor.ui.password.editor

import android.net.Uri
import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.data.CompanyInterface
import gardenor.ui.SingleEvent
import gardenor.ui.UninitializedEvent

/**
 * Defaults describe an unsaved account: id 0, empty credentials, NEW mode, nothing loaded and no
 * pending event.
 */
data class AccountPreviewState(
    val id: Long = 0,
    val username: Username = SimpleUsername.empty,
    val password: Password = Password.empty,
    val name: String = "",
    val company: String? = null,
    val url: Uri? = null,
    val mode: Mode = Mode.NEW,
    val companies: Async<List<CompanyInterface>> = Uninitialized,
    val events: SingleEvent<*> = UninitializedEvent
) : MvRxState {

    enum class Mode {
        NEW, PREVIEW, EDIT
    }
}
