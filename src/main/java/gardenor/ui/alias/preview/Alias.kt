/*
 * Serializable holder of one alias's identity, owning company and received count.
 */
package gardenor.ui.alias.preview

import java.io.Serializable
import java.util.Date

data class Alias(
    val id: Long,
    val email: String,
    val isEditable: Boolean,
    val created: Date,
    val company: Company,
    val received: Int
) : Serializable
