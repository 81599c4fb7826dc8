/*
 * Pairs a sort key with a direction, and is Serializable so it can be stored in serialized state.
 */
package gardenor.ui.password.manager

import java.io.Serializable

data class Sort(val type: Type, val isAscending: Boolean) : Serializable {

    enum class Type { BY_COMPANY, BY_USER, BY_DATE, BY_PASSWORD }
}
