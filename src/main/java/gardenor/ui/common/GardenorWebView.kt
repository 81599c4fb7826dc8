/*
 * A WebView that wraps its context through wrapContext and, from every constructor, applies the
 * app's user agent and enables JavaScript, DOM storage and touch focus.
 */
package gardenor.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import gardenor.api.GardenorHeadersInjector

class GardenorWebView : WebView {

    companion object {
        /**
         * Runs when the class is first loaded, so debugging of web contents is switched off
         * process-wide before any instance exists.
         */
        init {
            WebView.setWebContentsDebuggingEnabled(false)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configure() {
        settings.userAgentString = GardenorHeadersInjector.buildUserAgent(context)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    constructor(context: Context) : super(context.wrapContext()) {
        configure()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context.wrapContext(), attrs) {
        configure()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context.wrapContext(), attrs, defStyle) {
        configure()
    }
}
