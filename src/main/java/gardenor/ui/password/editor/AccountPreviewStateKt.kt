/*
 * Small checks on Username and Password used by the editor.
 */
package gardenor.ui.password.editor

import gardenor.api.model.SecureMessage
import gardenor.utils.isNotNullOrEmpty

val Username.isAlias: Boolean get() = this is Alias

fun Password.hasSecureMessage(): Boolean {
    return value is SecureMessage
}

val Password.isNotEmpty: Boolean get() {
    return isEmpty.not()
}

/**
 * Emptiness is judged on the string form of value, whatever type that value holds.
 */
val Password.isEmpty: Boolean get() {
    return value.toString().isEmpty()
}

val Username.isNotEmpty: Boolean get() = value.isNotNullOrEmpty()
