/*
 * An OkHttp interceptor that rebuilds each request it handles with identifying headers: user
 * agent, app name and version, a Countly device id, a fixed application id, and device brand and
 * model. The user agent, name and version are computed once per instance and reused, while the
 * device id is read again on every request.
 */
package gardenor.api

import android.content.Context
import android.os.Build
import ly.count.android.sdk.Countly
import okhttp3.Interceptor
import okhttp3.Response

class GardenorHeadersInjector(context: Context) : Interceptor {

    private val USER_AGENT by lazy {
        buildUserAgent(context)
    }

    private val NAME by lazy {
        context.getString(R.string.app_name)
    }

    /**
     * Keeps only the text before the first hyphen, so "1.25.0-DigitalId" becomes "1.25.0".
     */
    private val VERSION by lazy {
        "1.25.0-DigitalId".split("-")[0]
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val orig = chain.request()
        // header() replaces any existing value under the same name instead of adding a second
        // header.
        return chain.proceed(orig.newBuilder()
                .header(HEADER_USER_AGENT, USER_AGENT)
                .header(HEADER_APPNAME, NAME)
                .header(HEADER_APPVERSION, VERSION)
                .header(HEADER_DEVICE_ID, Countly.sharedInstance().deviceID)
                .header(HEADER_APPID, HEADER_APPID_VALUE)
                .header(HEADER_BRAND, Build.BRAND ?: "unknown")
                .header(HEADER_MODEL, Build.MODEL ?: "unknown")
                .build())
    }

    companion object {
        @JvmStatic
        fun buildUserAgent(context: Context): String {
            return buildString {
                append(context.getString(R.string.app_name))
                append("/1.25.0-DigitalId 1591193751 (")
                append(Build.BRAND ?: "unknown").append('/')
                append(Build.MODEL ?: "unknown")
                append("; Android ").append(Build.VERSION.RELEASE)
                append(')')
            }
        }

        private const val HEADER_USER_AGENT = "User-Agent"
        private const val HEADER_MODEL = "X-PRVWN-MODEL"
        private const val HEADER_BRAND = "X-PRVWN-BRAND"
        private const val HEADER_APPNAME = "X-PRVWN-APP-NAME"
        private const val HEADER_APPVERSION = "X-PRVWN-APP-VERSION"
        private const val HEADER_DEVICE_ID = "X-PRVWN-DEVICE-ID"
        private const val HEADER_APPID = "X-PRVWN-APPLICATION-ID"
        private const val HEADER_APPID_VALUE = "android"
    }
}
