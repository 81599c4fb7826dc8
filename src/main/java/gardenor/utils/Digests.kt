/*
 * Computes MD5, SHA-1 or SHA-256 raw digest bytes from bytes, or from strings encoded as UTF-8
 * unless another charset is given.
 */
package gardenor.utils

import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Each call gets its own MessageDigest, since instances keep state.
 */
private fun digest(bytes: ByteArray, algorithm: String) =
    MessageDigest.getInstance(algorithm).digest(bytes)

@JvmOverloads
fun md5(s: String, charset: Charset = Charsets.UTF_8) = md5(s.toByteArray(charset))
@JvmOverloads
fun sha1(s: String, charset: Charset = Charsets.UTF_8) = sha1(s.toByteArray(charset))
@JvmOverloads
fun sha256(s: String, charset: Charset = Charsets.UTF_8) = sha256(s.toByteArray(charset))

fun md5(bytes: ByteArray) = digest(bytes, "MD5")
fun sha1(bytes: ByteArray) = digest(bytes, "SHA-1")
fun sha256(bytes: ByteArray) = digest(bytes, "SHA-256")
