/*
 * Shared schemes for one MIME type: hex with no parameters, and base64 with parameter
 * c=rsa-oaep-sha256.
 */
package gardenor.api.model

object Schemes {

    @JvmField
    val hexScheme = SecureMessage.Scheme(
        "application/vnd.gardenor.data.secure",
        SecureMessage.Scheme.Encoding.HEX
    )

    @JvmField
    val base64Scheme = SecureMessage.Scheme(
        "application/vnd.gardenor.data.secure",
        SecureMessage.Scheme.Encoding.BASE64,
        "c" to "rsa-oaep-sha256"
    )

}
