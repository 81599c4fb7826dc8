/*
 * Plain-text message that keeps its string as given; it prints as that string and equals another
 * only on identical text.
 */
package gardenor.api.model

class UnsecureMessage(
    private val value: String
) : Message() {

    override fun toString() = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnsecureMessage) return false
        return value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

}
