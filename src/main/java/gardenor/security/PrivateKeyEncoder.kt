package gardenor.security

/**
 * Encodes the private key into string
 */
interface PrivateKeyEncoder {
}
