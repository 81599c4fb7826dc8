package gardenor.security

/**
 * Encodes the public key into string
 */
interface PublicKeyEncoder {
}
