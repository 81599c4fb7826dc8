/*
 * Lets web page JavaScript report analytics events as JSON strings, which are parsed and passed on
 * as raw events.
 */
package gardenor.analytics

import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class CountlyEventInterface(
        private val analytics: Analytics,
        private val gson: Gson = Gson()
) {
    data class JsEvent(
            @SerializedName("context")
            val context: String,
            @SerializedName("eventName")
            val action: String,
            @SerializedName("status")
            val status: String
    )

    @JavascriptInterface
    fun countlyEventHandler(parameter: String?) {
        /**
         * Null or empty input yields null and nothing is tracked. Any status other than "success"
         * is tracked as failure.
         */
        gson.fromJson(parameter, JsEvent::class.java)?.let { event ->
            analytics.trackEvent(RawEvent(event.action, event.context, if (event.status == "success") Event.Status.SUCCESS else Event.Status.FAILURE))
        }
    }
}
