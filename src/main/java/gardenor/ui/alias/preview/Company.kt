/*
 * Serializable company record whose host and url may be null.
 */
package gardenor.ui.alias.preview

import java.io.Serializable

data class Company(val id: Long, val name: String, val host: String?, val url: String?) : Serializable
