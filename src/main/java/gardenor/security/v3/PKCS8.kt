/*
 * Serializes RSA private keys to PKCS#8 structures. toPKCS8 builds the inner RSA key sequence,
 * then wraps its DER bytes in an outer sequence holding a version and an rsaEncryption algorithm
 * entry. toEncryptedPKCS8 derives an AES key with PBKDF2 from the PBEKeySpec and CBC-encrypts that
 * unencrypted DER output. It then records the salt, iteration count, PRF and IV in a pbes2 header
 * ahead of the ciphertext.
 */
package gardenor.security.v3

import java.security.KeyPair
import java.security.SecureRandom
import java.security.interfaces.RSAPrivateCrtKey
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import gardenor.security.PBKDF2
import gardenor.security.toRSAPrivateCrtKey
import org.bouncycastle.asn1.ASN1Sequence
import gardenor.utils.asn1.buildAsn1Sequence

internal fun toPKCS8(pair: KeyPair): ASN1Sequence {
    // A private key without CRT fields is first converted by toRSAPrivateCrtKey, so both overloads
    // end up with the same input.
    val key = pair.private as? RSAPrivateCrtKey ?: pair.toRSAPrivateCrtKey()
    return toPKCS8(key)
}

internal fun toPKCS8(key: RSAPrivateCrtKey): ASN1Sequence {
    val rsaPrivateKey = buildAsn1Sequence {
        // Version 0 comes first, then the eight key values in the fixed PKCS#1 order, which
        // readers parse by position.
        integer(0.toBigInteger())
        integer(key.modulus)
        integer(key.publicExponent)
        integer(key.privateExponent)
        integer(key.primeP)
        integer(key.primeQ)
        integer(key.primeExponentP)
        integer(key.primeExponentQ)
        integer(key.crtCoefficient)
    }
    return buildAsn1Sequence {
        integer(0.toBigInteger())
        addSequence(rsaEncryption) {
            addNull()
        }
        addBytes(rsaPrivateKey.encoded)
    }
}

internal fun toEncryptedPKCS8(pair: KeyPair, spec: PBEKeySpec, hmac: PBKDF2.Hmac): ASN1Sequence {
    val pbkdf = PBKDF2.create(hmac)
    val key = pbkdf.deriveKey(spec.password, spec.salt, spec.iterationCount, spec.keyLength)
    val secretKey = SecretKeySpec(key, "AES")

    // encrypt
    val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
    // Each call draws a fresh random IV of one cipher block, 16 bytes for AES. It is written into
    // the header so that decryption can recover it.
    val iv = ByteArray(cipher.blockSize).also { SecureRandom().nextBytes(it) }
    cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))

    // An unmapped hmac value throws here, before the key is encrypted.
    val oid = when (hmac) {
        PBKDF2.Hmac.SHA1 -> hmacSha1
        PBKDF2.Hmac.SHA224 -> hmacSha224
        PBKDF2.Hmac.SHA256 -> hmacSha256
        PBKDF2.Hmac.SHA384 -> hmacSha384
        PBKDF2.Hmac.SHA512 -> hmacSha512
        else -> throw IllegalArgumentException("unsupported hmac: $hmac")
    }
    val encryptedPkcs8 = cipher.doFinal(toPKCS8(pair).encoded)

    return buildAsn1Sequence {
        addSequence(pbes2) {
            addSequence {
                addSequence(pbkdf2) {
                    addSequence {
                        addBytes(spec.salt)
                        integer(spec.iterationCount.toBigInteger())
                        // The PRF identifier, with null parameters, is the one chosen by the hmac
                        // mapping above.
                        addSequence(oid) { addNull() }
                    }
                }
                addSequence(aes256Cbc) {
                    addBytes(iv)
                }
            }
        }
        addBytes(encryptedPkcs8)
    }
}
