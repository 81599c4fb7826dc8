/*
 * Subclass of FingerprintException that always passes null, true and null to its parent
 * constructor.
 */
package gardenor.security

class UnknownFingerprintException : FingerprintException(null, true, null)
