/*
 * Defines ASN.1 object identifiers for RSA, PKCS#5 password-based encryption, HMAC digests and
 * AES, each built by appending arcs to a shared stem; JvmName fixes the Java facade class name,
 * JvmField exposes the internal values as static fields, and each getter returns the same
 * instance.
 */
@file:JvmName("OIDKt")

package gardenor.security.v3

import org.bouncycastle.asn1.ASN1ObjectIdentifier

@JvmField internal val rsaEncryption = ASN1ObjectIdentifier("1.2.840.113549.1.1.1")

@JvmField internal val pkcs5 = ASN1ObjectIdentifier("1.2.840.113549.1.5")

/**
 * branch appends one arc, so this is 1.2.840.113549.1.5.13.
 */
@JvmField internal val pbes2 = pkcs5.branch("13")

@JvmField internal val pbkdf2 = pkcs5.branch("12")

private val pkcs7Digest = ASN1ObjectIdentifier("1.2.840.113549.2")

@JvmField internal val hmacSha1 = pkcs7Digest.branch("7")

@JvmField internal val hmacSha224 = pkcs7Digest.branch("8")

@JvmField internal val hmacSha256 = pkcs7Digest.branch("9")

@JvmField internal val hmacSha384 = pkcs7Digest.branch("10")

@JvmField internal val hmacSha512 = pkcs7Digest.branch("11")

private val nistAlgorithms = ASN1ObjectIdentifier("2.16.840.1.101.3.4")

private val OID_NIST_ALGO_AES = nistAlgorithms.branch("1")

/**
 * Resolves to 2.16.840.1.101.3.4.1.42, the only encryption OID that PBES2Enc accepts.
 */
@JvmField internal val aes256Cbc = OID_NIST_ALGO_AES.branch("42")

private val aes256Gcm = OID_NIST_ALGO_AES.branch("46")

/**
 * Returns the AES arc itself, which PBES2 uses as the prefix that encryption OIDs are checked
 * against.
 */
fun getNistAes(): ASN1ObjectIdentifier {
    return OID_NIST_ALGO_AES
}

fun getAes256Cbc(): ASN1ObjectIdentifier {
    return aes256Cbc
}

fun getHmacSha1(): ASN1ObjectIdentifier {
    return hmacSha1
}

fun getHmacSha224(): ASN1ObjectIdentifier {
    return hmacSha224
}

fun getHmacSha256(): ASN1ObjectIdentifier {
    return hmacSha256
}

fun getHmacSha384(): ASN1ObjectIdentifier {
    return hmacSha384
}

fun getHmacSha512(): ASN1ObjectIdentifier {
    return hmacSha512
}

fun getPkcs5(): ASN1ObjectIdentifier {
    return pkcs5
}

fun getPbes2(): ASN1ObjectIdentifier {
    return pbes2
}

fun getPbkdf2(): ASN1ObjectIdentifier {
    return pbkdf2
}

fun getRsaEncryption(): ASN1ObjectIdentifier {
    return rsaEncryption
}
