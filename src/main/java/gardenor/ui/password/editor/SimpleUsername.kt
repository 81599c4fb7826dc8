/*
 * Plain-text Username variant, sharing one instance for the empty name.
 */
package gardenor.ui.password.editor

data class SimpleUsername(override val value: String) : Username(value) {
    companion object {
        private val EMPTY = SimpleUsername("")
        val empty: SimpleUsername
            get() = EMPTY
    }
}
