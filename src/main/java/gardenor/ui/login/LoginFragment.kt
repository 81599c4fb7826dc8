/*
 * Shows a sign-in or registration web page in a WebView and turns the redirect back to the app
 * into a session. newInstance builds the page address with redirect, client and response-type
 * query parameters and keeps it in the arguments. onViewCreated sets up the WebView and calls
 * reload, which clears cookies and loads that address. The WebViewClient catches navigation to the
 * app's own redirect scheme, hands its code parameter to SessionManager.login and reports the
 * result to the hosting activity through Callback. Subscriptions are collected in one
 * CompositeCancellable, created in onViewCreated and cancelled in onDestroyView.
 */
package gardenor.ui.login

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import gardenor.BuildConfig
import gardenor.R
import gardenor.analytics.CountlyEventInterface
import gardenor.api.SessionManager
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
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

class LoginFragment: BaseFragment() {
    /**
     * The hosting activity implements this; if it does not, the safe cast makes results go
     * nowhere.
     */
    interface Callback {
        fun onSuccess()
        fun onError(e: Throwable)
    }

    companion object {
        // login page address passed to the fragment through its arguments
        private var Bundle.uri: Uri?
            get() = getParcelable("uri")
            set(value) = putParcelable("uri", value)

        fun newInstance(registration: Boolean): LoginFragment {
            return LoginFragment().also {
                // Only the endpoint differs between registration and sign-in; both get the same
                // parameters, so the redirect is handled the same way.
                val baseUri = if(registration) Uri.parse("https://auth.identity.example/auth/realms/main/protocol/openid-connect/registrations")
                else Uri.parse("https://auth.identity.example/auth/realms/main/protocol/openid-connect/auth")

                val uri = baseUri.buildUpon()
                    .appendQueryParameter("redirect_uri", BuildConfig.APPLICATION_URI.toString())
                    .appendQueryParameter("client_id", "android")
                    .appendQueryParameter("response_type", "code")
                    .build()

                // Kept in the arguments so the address is still there when the fragment is
                // recreated.
                it.arguments = Bundle().apply { this.uri = uri }
            }
        }
    }

    private val sessionManager by scopeOf().inject<SessionManager>()

    /**
     * Both lateinit fields are set in onViewCreated; using them before that throws.
     */
    private lateinit var webView: WebView

    private lateinit var cancellable: CompositeCancellable

    private val webViewClient = object : WebViewClient() {

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            val ctx = requireContext()
            // Only a lost connection is handled; other load errors are left to the WebView.
            if(!NetworkUtils.isNetworkAvailable(ctx)) {
                webView.clearHistory()
                requireView().findViewById<ProgressBar>(R.id.progressBar).show()
                view.invisible()
                // reload once the network is connected again
                val cancellable = NetworkObservable.observeNetworkInfo(ctx, true)
                    .filter(NetworkConnectedPredicate)
                    .firstOrError()
                    .subscribe { _ ->
                        reload()
                    }
                // Registering the one-shot reload here lets onDestroyView cancel it if the view
                // goes away before the network returns.
                this@LoginFragment.cancellable.addCancellable(cancellable.asCancellable())
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // The WebView is hidden while waiting for the network or exchanging a code, so the
            // spinner stays up in those states.
            if (view.isVisible) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).gone()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val localUri = url.toUri()
            // Returning false lets the WebView load ordinary pages itself.
            if (localUri.scheme != BuildConfig.APPLICATION_URI.scheme) return false

            // A redirect without a code still returns true below, so nothing loads and nothing
            // else happens.
            localUri.getQueryParameter("code")?.let { code ->
                webView.clearHistory()
                webView.invisible()
                requireView().findViewById<ProgressBar>(R.id.progressBar).show()

                // The code exchange runs through SessionManager, and its subscription is tracked
                // for cancellation.
                val subject = sessionManager.login(code).retryOnNetwork(requireContext())
                cancellable.addCancellable(
                    subject.subscribeResult {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).gone()
                        it.onSuccess {
                            (requireActivity() as? Callback)?.onSuccess()
                        }

                        it.onFailure {
                            (requireActivity() as? Callback)?.onError(it)
                        }
                    }.asCancellable()
                )
            }

            return true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_weblogin, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new set per view, since onDestroyView cancels the previous one.
        cancellable = CompositeCancellable()

        webView = view.findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.setWebViewClient(webViewClient)
        // Page scripts reach analytics through the name Android, which needs the JavaScript
        // enabled above.
        webView.addJavascriptInterface(CountlyEventInterface(analytics), "Android")
        reload()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onDestroyView() {
        cancellable.cancel()
        // Subscriptions are cancelled first so no callback touches a destroyed WebView.
        webView.destroy()
        super.onDestroyView()
    }

    /**
     * Returns false when there is no history, leaving back handling to the caller; history is
     * cleared on reload and after a code arrives.
     */
    fun goBack(): Boolean {
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        }
        else false
    }

    fun reload() {
        // Clears cookies so each load starts without an earlier sign-in session.
        CookieManager.getInstance().removeAllCookies(null)
        requireView().findViewById<ProgressBar>(R.id.progressBar).show()
        webView.show()
        webView.clearHistory()

        webView.loadUrl(arguments?.uri.toString())
    }
}
