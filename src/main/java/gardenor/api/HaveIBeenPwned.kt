package gardenor.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import gardenor.utils.sha1
import gardenor.utils.toHex

/**
 * Checks passwords against the HaveIBeenPwned range endpoint.
 */
class HaveIBeenPwned(private val passwords: Password) {

  interface Password {
    @GET("/range/{prefix}")
    fun search(@Path(value = "prefix") prefix: String): Single<ResponseBody>
  }

  fun isCompromised(password: String): Single<Boolean> {
    val hash = sha1(password).toHex(true)
    // The inclusive range 0..4 sends only the first five hex characters of the SHA-1. The other 35
    // never leave the device.
    return passwords.search(hash.substring(0..4))
      .map {
        val suffix = hash.substring(5)
        val reader = it.charStream().buffered(100)
        // useLines closes the reader even when any stops at the first match.
        reader.useLines { lines ->
          lines.any { line ->
            // Each line is "SUFFIX:COUNT"; only the part before the colon is the hash suffix.
            line.substringBefore(':').equals(suffix, ignoreCase = true)
          }
        }
      }
  }
}
