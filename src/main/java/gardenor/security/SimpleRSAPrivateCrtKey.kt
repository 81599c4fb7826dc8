/*
 * Holds the eight numbers of an RSA private key in Chinese Remainder Theorem form and exposes them
 * through RSAPrivateCrtKey. Every getter returns its constructor value unchanged, and the
 * algorithm is always reported as RSA.
 */
package gardenor.security

import java.math.BigInteger
import java.security.interfaces.RSAPrivateCrtKey

class SimpleRSAPrivateCrtKey(
  private val modulus: BigInteger,
  private val publicExponent: BigInteger,
  private val privateExponent: BigInteger,
  private val primeP: BigInteger,
  private val primeQ: BigInteger,
  private val primeExponentP: BigInteger,
  private val primeExponentQ: BigInteger,
  private val crtCoefficient: BigInteger
) : RSAPrivateCrtKey {

  override fun getAlgorithm(): String = "RSA"
  /**
   * No encoding format is declared. getEncoded also returns null, which under the Key contract
   * means the key has no encoded form, so callers must read the numbers through the getters.
   */
  override fun getFormat(): String? = null
  override fun getEncoded(): ByteArray? = null
  override fun getModulus(): BigInteger = modulus
  override fun getPublicExponent(): BigInteger = publicExponent
  override fun getPrivateExponent(): BigInteger = privateExponent
  override fun getPrimeP(): BigInteger = primeP
  override fun getPrimeQ(): BigInteger = primeQ
  override fun getPrimeExponentP(): BigInteger = primeExponentP
  override fun getPrimeExponentQ(): BigInteger = primeExponentQ
  override fun getCrtCoefficient(): BigInteger = crtCoefficient

}
