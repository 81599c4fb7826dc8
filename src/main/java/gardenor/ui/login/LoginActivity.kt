/*
 * Hosts the login or register flow: onCreate adds a LoginFragment under the tag "webview", and the
 * fragment reports back through onError and onSuccess. On error the activity logs it, shows a
 * toast and reloads the fragment. On success it starts the redirect Intent or a fresh home task,
 * then finishes. A trampoline launch with an authenticated session skips the fragment and succeeds
 * at once.
 */
package gardenor.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.transaction
import gardenor.R
import gardenor.ui.BaseActivity
import gardenor.ui.Themes
import gardenor.ui.home.HomeActivity
import gardenor.utils.logErrorMessage
import gardenor.utils.setLightStatusBar
import gardenor.utils.setWindowOption

/**
 * Single Activity for managing register and login using the [LoginFragment].
 * On success it opens the redirect intent, or [HomeActivity] if there is none.
 */
@Themes(dark = R.style.Gardenor_Theme_Dark_Login, light = R.style.Gardenor_Theme_Light_Login)
class LoginActivity : BaseActivity(), LoginFragment.Callback {

    /**
     * Resolved on first use from the fragment manager. The cast throws if no fragment has this
     * tag, as on the trampoline path, where the fragment is never added.
     */
    private val webview by lazy {
        supportFragmentManager.findFragmentByTag("webview") as LoginFragment
    }

    override fun onError(e: Throwable) {
        logErrorMessage("error logging in", e)
        Toast.makeText(this, R.string.sign_in_error_msg, Toast.LENGTH_SHORT).show()
        // Reloading gives the user a fresh page to retry from.
        webview.reload()
    }

    override fun onBackPressed() {
        // Back is consumed when the WebView goes back itself.
        if (!webview.goBack()) {
            super.onBackPressed()
        }
    }

    private val homeIntent by lazy(LazyThreadSafetyMode.NONE) {
        // CLEAR_TASK together with NEW_TASK empties the current task, so home becomes its root and
        // Back cannot return to login.
        Intent(this, HomeActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
    }

    override fun onSuccess() {
        // login done, open the redirect or the home activity
        startActivity(intent.redirect ?: homeIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.isTrampoline && session.isAuthenticated) {
            // trampoline activities directly go to the redirect or to home if there is no redirect
            onSuccess()
        } else {
            setWindowOption(true)
            // On recreation the fragment manager restores the fragment itself, so adding it again
            // would stack a second one.
            if (savedInstanceState == null) {
                supportFragmentManager.transaction {
                    add(android.R.id.content, LoginFragment.newInstance(intent.isRegister), "webview")
                }
            }
            setLightStatusBar(false)
        }
    }

    companion object {

        private const val EXTRA_IS_TRAMPOLINE = "isTrampoline"
        private const val EXTRA_IS_REGISTER = "isRegister"
        /**
         * A missing extra reads as false, so a plain launch is a normal, non-trampoline login.
         */
        private var Intent.isTrampoline
            get() = getBooleanExtra(EXTRA_IS_TRAMPOLINE, false)
            set(value) {
                putExtra(EXTRA_IS_TRAMPOLINE, value)
            }
        private var Intent.isRegister
            get() = getBooleanExtra(EXTRA_IS_REGISTER, false)
            set(value) {
                putExtra(EXTRA_IS_REGISTER, value)
            }

        private const val EXTRA_REDIRECT = "redirect"
        /**
         * Null when the extra is absent, which makes onSuccess fall back to homeIntent.
         */
        private var Intent.redirect
            get() = getParcelableExtra<Intent?>(EXTRA_REDIRECT)
            set(value) {
                putExtra(EXTRA_REDIRECT, value)
            }

        fun startRegister(context: Context, redirect: Intent? = null) {
            context.startActivity(createIntent(context, true, false, redirect))
        }

        fun startLogin(context: Context, redirect: Intent? = null) {
            context.startActivity(createIntent(context, false, false, redirect))
        }

        /**
         * startRegister and startLogin always pass trampoline = false, so only direct callers of
         * this function can build a trampoline launch.
         */
        fun createIntent(
            context: Context,
            register: Boolean,
            trampoline: Boolean,
            redirect: Intent?
        ) = Intent(context, LoginActivity::class.java).apply {
            isTrampoline = trampoline
            isRegister = register
            this.redirect = redirect
        }
    }
}
