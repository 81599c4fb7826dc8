/*
 * Transforms byte arrays; the nested enum names the encrypt or decrypt direction.
 */
package gardenor.security

interface Cipher {
	enum class Mode { ENCRYPT, DECRYPT }
	fun process(bytes: ByteArray): ByteArray
}
