/*
 * Holds the alias editor's MvRx state, combining the edited fields with the status of each
 * request.
 */
package gardenor.ui.alias.editor

import android.net.Uri
import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import gardenor.api.model.data.CompanyInterface
import gardenor.api.model.data.NewAlias

/**
 * An id of 0 means the alias has not been created yet.
 */
data class GenerateAliasState(
    val id: Long = 0,
    val company: String = "",
    val url: Uri? = null,
    val suggestions: Async<List<CompanyInterface>> = Uninitialized,
    val onCreate: Async<NewAlias> = Uninitialized,
    val onUpdate: Async<Unit> = Uninitialized
): MvRxState
