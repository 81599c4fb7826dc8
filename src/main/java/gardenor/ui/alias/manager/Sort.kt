/*
 * Pairs a sort criterion with its direction and is Serializable.
 */
package gardenor.ui.alias.manager

import java.io.Serializable

data class Sort(val type: Type, val isAscending: Boolean) : Serializable {
    enum class Type {
        BY_COMPANY,
        BY_EMAIL_RECEIVED,
        BY_DATE
    }
}
