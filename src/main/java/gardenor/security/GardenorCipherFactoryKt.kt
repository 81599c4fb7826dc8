package gardenor.security

import gardenor.api.model.SecureMessage

/**
 * Looks up the cipher in the scheme.
 *
 * @param scheme the scheme of the [SecureMessage]
 * @return the cipher if exists, null otherwise
 */
internal fun cipherOf(scheme: SecureMessage.Scheme): String? {
    // A null result makes createEncoder choose the legacy cipher.
    return scheme.getParameter("c")
}
