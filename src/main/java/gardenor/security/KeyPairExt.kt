/*
 * Builds an RSA CRT private key from a KeyPair. If the private key already carries CRT fields,
 * they are copied. Otherwise p and q are recovered from n, e and d, and the code then derives d
 * mod (p-1), d mod (q-1) and the inverse of q mod p.
 */
package gardenor.security

import java.math.BigInteger
import java.security.KeyPair
import java.security.interfaces.RSAPrivateCrtKey
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey

fun KeyPair.toRSAPrivateCrtKey(): RSAPrivateCrtKey {
    // recovers a prime factor of n from the public and private exponents
    fun findFactor(e: BigInteger, d: BigInteger, n: BigInteger): BigInteger {
        // Writes ed-1 as 2^s times an odd t. For bases 2, 3 and so on, repeated squaring of a^t
        // mod n looks for an x where x² is 1 but x is not ±1, and gcd(x-1, n) is then a factor.
        val edMinus1 = e.multiply(d).subtract(BigInteger.ONE)
        val s = edMinus1.lowestSetBit
        val t = edMinus1.shiftRight(s)

        var a = 2L
        while (true) {
            var aPow = BigInteger.valueOf(a).modPow(t, n)
            for (i in 1..s) {
                // A chain that reaches 1 or n-1 yields no factor, so the next base is tried.
                if (aPow == BigInteger.ONE || aPow == n.subtract(BigInteger.ONE)) break
                val aPowSquared = aPow.multiply(aPow).mod(n)
                if (aPowSquared == BigInteger.ONE) {
                    return aPow.subtract(BigInteger.ONE).gcd(n)
                }
                aPow = aPowSquared
            }
            a++
        }
    }

    val privateKey = private
    val e = (public as RSAPublicKey).publicExponent
    val d = (private as RSAPrivateKey).privateExponent
    val n = (public as RSAPublicKey).modulus

    if (privateKey is RSAPrivateCrtKey) {
        return SimpleRSAPrivateCrtKey(n, e, d, privateKey.primeP, privateKey.primeQ, privateKey.primeExponentP,
                privateKey.primeExponentQ, privateKey.crtCoefficient)
    }

    var p = findFactor(e, d, n)
    var q = n.divide(p)

    // make p the smaller factor
    if (p > q) p = q.also { q = p }

    val dp = d.mod(p.subtract(BigInteger.ONE))
    val dq = d.mod(q.subtract(BigInteger.ONE))
    val crtCoef = q.modInverse(p)

    return SimpleRSAPrivateCrtKey(n, e, d, p, q, dp, dq, crtCoef)
}
