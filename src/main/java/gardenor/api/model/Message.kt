/*
 * Sealed, serializable base type extended by SecureMessage and UnsecureMessage payloads.
 */
package gardenor.api.model

import java.io.Serializable

sealed class Message : Serializable
