/*
 * Shows a web page in a WebView and can first sign the user in with a one-time password (OTP) so
 * that the page opens signed in. onViewCreated attaches a WebViewClient and calls reload. reload
 * clears cookies and calls loadPage. When auth is needed, loadPage requests an OTP and then calls
 * itself without auth on a URI built from that OTP. The fragment arguments hold the target URI and
 * the auth flag. All requests and network waits go into one CompositeCancellable, which is created
 * in onViewCreated and cancelled in onDestroyView.
 */
package gardenor.ui.webview

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.gardenor.common.widget.NotificationToast
import kotlinx.android.synthetic.main.fragment_webview.*
import gardenor.R
import gardenor.api.Session
import gardenor.api.model.auth.OtpResult
import gardenor.api.utils.AuthApiHelper
import gardenor.di.android.inject
import gardenor.ui.BaseFragment
import gardenor.utils.Cancellable
import gardenor.utils.CompositeCancellable
import gardenor.utils.NetworkObservable
import gardenor.utils.NetworkUtils
import gardenor.utils.rx.asCancellable
import gardenor.utils.rx.retryOnNetwork
import gardenor.utils.rx.subscribeResult
import gardenor.utils.toUri
import gardenor.view.gone
import gardenor.view.invisible
import gardenor.view.isVisible
import gardenor.view.show

class WebViewFragment : BaseFragment() {

    companion object {

        /**
         * Stores a null URI, so requiresAuth is true and the OTP page itself is loaded.
         */
        fun newInstance(): WebViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putUri(null)
                putAuth(true)
            }
        }

        /**
         * With auth false the given uri is loaded directly, with no OTP request.
         */
        fun newInstanceWithUri(uri: Uri, auth: Boolean): WebViewFragment =
            WebViewFragment().apply {
                arguments = Bundle().apply {
                    putUri(uri)
                    putAuth(auth)
                }
            }

        private fun Bundle.putUri(uri: Uri?) {
            putParcelable("uri", uri)
        }

        private fun Bundle.readUri(): Uri? {
            return getParcelable("uri")
        }

        private fun Bundle.readAuth(): Boolean {
            return getBoolean("auth")
        }

        private fun Bundle.putAuth(auth: Boolean) {
            putBoolean("auth", auth)
        }
    }

    private lateinit var webView: WebView

    private lateinit var cancellable: CompositeCancellable

    private val session: Session by inject()

    private val authApi: AuthApiHelper by inject()

    private val appName by lazy { getString(R.string.app_name) }

    /**
     * Keeps only the text before the first hyphen of the build string, and sends it as the version
     * query parameter.
     */
    private val version by lazy { "1.25.0-DigitalId".split("-")[0] }

    private var otpRequest: Cancellable? = null

    private var clearHistoryOnFinish = false

    private val url: Uri?
        get() = arguments!!.readUri()

    /**
     * A null URI always needs auth, whatever the stored flag says, because only the OTP page can
     * be loaded then.
     */
    private val requiresAuth: Boolean
        get() = url == null || arguments!!.readAuth()

    private val webViewClient = object : WebViewClient() {

        // Acts only while the view is visible, so after onReceivedError hides it, the progress bar
        // stays up until the network returns and reload runs.
        override fun onPageFinished(view: WebView, url: String) {
            if (view.isVisible) {
                progressBar.gone()
                if (clearHistoryOnFinish) {
                    clearHistoryOnFinish = false
                    view.clearHistory()
                }
            }
        }

        // Acts only when offline: it hides the page and reloads on the first connected network
        // event, and the subscription is cancelled if the view is destroyed first. Errors while
        // connected are left to the WebView.
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            val context = requireContext()
            if (!NetworkUtils.isNetworkConnected(context)) {
                progressBar.show()
                view.invisible()
                // wait for network Observable
                val disposable = NetworkObservable.observeNetworkInfo(context, true)
                    .filter { it.value?.isConnected == true }
                    .firstOrError()
                    .subscribe { _ -> reload() }
                cancellable.addCancellable(disposable.asCancellable())
            }
        }
    }

    /**
     * Returns false when there is no history, so the caller can handle back itself.
     */
    fun navigateBack(): Boolean {
        return webView.canGoBack().also { if (it) webView.goBack() }
    }

    fun reload() {
        // Clears cookies from the earlier session before a new OTP login.
        CookieManager.getInstance().removeAllCookies(null)
        progressBar.show()
        webView.run {
            show()
            // Clearing history once the reloaded page finishes keeps back navigation from
            // returning to pages loaded before this reload.
            clearHistoryOnFinish = true
            loadPage(this, this@WebViewFragment.url, requiresAuth)
        }
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        // Runs only for the OTP page (no URI) while signed in; the empty callback ignores the user
        // result.
        if (session.isAuthenticated && url == null) {
            session.subscribeUser { }
        }
        cancellable.cancel()
        // Destroys the WebView after cancellable is cancelled, so a pending reload cannot reach a
        // destroyed view.
        webView.destroy()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cancellable = CompositeCancellable()
        webView = view.findViewById<WebView>(R.id.webview).apply { webViewClient = this@WebViewFragment.webViewClient }
        reload()
    }

    private fun loadPage(webView: WebView, url: Uri?, auth: Boolean) {
        // Cancels any OTP request still pending, so two quick reloads cannot both load a page.
        otpRequest?.cancel()
        if (!auth) {
            webView.loadUrl(url.toString())
        } else {
            val single = authApi.requestOtp(session.token).retryOnNetwork(requireContext())
            this.otpRequest = single
                .subscribeResult { result ->
                    result.onSuccess {
                        if (url == null) {
                            // On success loadPage calls itself with auth false, so the second call
                            // loads the built URI at once.
                            loadPage(webView, buildOtpUri(it), false)
                        } else {
                            loadPage(webView, buildRedirectUri(it, url), false)
                        }
                    }
                    // On failure the progress bar is hidden and a generic error toast is shown.
                    result.onFailure { showError(it) }
                }
                .asCancellable()
                .also { cancellable.addCancellable(it) }
        }
    }

    private fun buildOtpUri(otp: OtpResult): Uri {
        return "https://auth.sample.example".toUri().buildUpon()
            .appendQueryParameter("otp", otp.value)
            .appendQueryParameter("environment", "android")
            .appendQueryParameter("version", version)
            .appendQueryParameter("productName", appName)
            .build()
    }

    /**
     * Appends the original target as a redirect parameter after the fields set by buildOtpUri.
     */
    private fun buildRedirectUri(otp: OtpResult, redirect: Uri): Uri {
        return buildOtpUri(otp).buildUpon()
            .appendQueryParameter("redirect", redirect.toString())
            .build()
    }

    private fun showError(e: Throwable) {
        progressBar.gone()
        NotificationToast(requireContext()).show(R.string.unknown_error)
    }
}
