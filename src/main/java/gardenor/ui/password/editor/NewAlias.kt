/*
 * An Alias with a numeric id; data-class equality compares both value and id.
 */
package gardenor.ui.password.editor

data class NewAlias(
    override val value: String,
    val id: Long
) : Alias(value, id)
