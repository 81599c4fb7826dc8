/*
 * An `Alias` that also carries an id; two instances are equal only when both value and id match,
 * and the hash combines those same fields.
 */
package gardenor.ui.password.editor

class SavedAlias(override val value: String, val id: Long = 0) : Alias(value, id) {

    override fun equals(other: Any?): Boolean {
        return this === other ||
                other is SavedAlias &&
                value == other.value &&
                id == other.id
    }

    override fun hashCode(): Int {
        return value.hashCode() * 31 + id.hashCode()
    }

    override fun toString(): String {
        return "SavedAlias(value=$value, id=$id)"
    }
}
