/*
 * Encodes plain text by wrapping it in an UnsecureMessage first.
 */
package gardenor.security

import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage

fun MessageEncoder.encodeText(text: String): SecureMessage =
	this.encode(UnsecureMessage(text))
