package gardenor.ui.data.editor

import gardenor.api.model.Message
import gardenor.api.model.data.Parameter
import java.io.Serializable

/**
 * One data item as the preview shows it. [decryptedValue] holds the plain text of a secure
 * [value] once it has been decrypted, and is empty otherwise. Serializable, so lists of items can
 * travel in a fragment's arguments.
 */
data class ParameterViewModel(
    val id: Long,
    val label: String,
    val value: Message,
    private val offline: Boolean,
    var decryptedValue: String = ""
) : Serializable {

    constructor(parameter: Parameter) : this(
        parameter.id,
        parameter.label ?: "",
        parameter.message,
        parameter.isOffline
    )

    /**
     * True for items the user added by hand, false for collected ones.
     */
    fun isOffline() = offline
}
