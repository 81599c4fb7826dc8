/*
 * Shows the terms in a WebView. When the user accepts, it sends the acceptance and refreshes the
 * session, then finishes with RESULT_OK, or with RESULT_CANCELED if either step fails. The WebView
 * follows the activity lifecycle, and any pending request is disposed on destroy.
 */
package gardenor.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import io.reactivex.disposables.Disposable
import gardenor.R
import gardenor.api.Session
import gardenor.api.interfaces.UserApi
import gardenor.di.android.scopeOf
import gardenor.utils.rx.subscribeResult

class TermsActivity : Activity() {


    private var acceptDisposable: Disposable? = null

    /**
     * Built on first access, which onCreate makes after setContentView, so the view id can be
     * found.
     */
    private val webView: WebView by lazy {
        findViewById<WebView>(R.id.terms_webview).apply {
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
        }
    }

    fun onClickAccept(view: View) {
        val session = scopeOf(this).get<Session>()
        val userService = scopeOf(this).get<UserApi>()
        // The view that was clicked is disabled so the request cannot be started twice while it
        // runs.
        view.isEnabled = false
        acceptDisposable = userService.acceptTerms()
                .andThen(session.refresh())
                .subscribeResult { result ->
                    result.onSuccess {
                        setResult(Activity.RESULT_OK)
                    }
                    result.onFailure { setResult(Activity.RESULT_CANCELED) }
                    // Runs on both success and failure, so the activity closes once the request
                    // ends.
                    finish()
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        with(webView) {
            loadUrl("https://terms.example/content/terms-conditions/")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
        acceptDisposable?.dispose()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }
}
