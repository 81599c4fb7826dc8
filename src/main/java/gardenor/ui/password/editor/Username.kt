/*
 * Sealed base type for usernames, each carrying its raw value.
 */
package gardenor.ui.password.editor

sealed class Username(open val value: String)
