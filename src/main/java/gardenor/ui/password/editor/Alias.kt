/*
 * A sealed family of usernames that count as aliases; isAlias tests for it.
 */
package gardenor.ui.password.editor

sealed class Alias(override val value: String, id: Long) : Username(value)
