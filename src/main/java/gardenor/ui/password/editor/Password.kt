/*
 * Holds a password as a Message, together with its strength and whether it was generated.
 */
package gardenor.ui.password.editor

import gardenor.api.model.Message
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.data.PasswordStrength
import gardenor.utils.evaluate

data class Password(val value: Message, val score: PasswordStrength, val isGenerated: Boolean) {

    /**
     * Strength comes from evaluate on the raw string, which is then wrapped unencrypted.
     */
    constructor(value: String, isGenerated: Boolean) : this(UnsecureMessage(value), value.evaluate(), isGenerated)

    companion object {
        // Shared empty password: weak and not generated.
        private val EMPTY = Password(UnsecureMessage(""), PasswordStrength.WEAK, false)
        val empty: Password
            get() = EMPTY
    }
}
