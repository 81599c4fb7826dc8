/*
 * A CipherFactory whose two methods both always throw UnsupportedSecurityLevelException carrying
 * the level given at construction. The Nothing return type tells callers that neither call returns
 * normally.
 */
package gardenor.security

import gardenor.api.model.SecureMessage
import gardenor.exception.UnsupportedSecurityLevelException

internal class UnsupportedCipherFactory(
  private val securityLevel: String
) : CipherFactory {

  override fun createDecoder(token: String): Nothing {
    throw UnsupportedSecurityLevelException(securityLevel)
  }

  override fun createEncoder(scheme: SecureMessage.Scheme): Nothing {
    throw UnsupportedSecurityLevelException(securityLevel)
  }

}
