/*
 * Serializable record of one alias sender, with its blocked flag and received count.
 */
package gardenor.ui.alias.preview

import java.io.Serializable

data class Sender(
    val senderId: Long,
    val fromAddress: String?,
    val host: String,
    val isBlocked: Boolean,
    val receivedCount: Int
) : Serializable
