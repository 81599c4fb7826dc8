/*
 * Runs the accounts import for signed-in users and sends everyone else to login. An ACTION_SEND
 * intent with an EXTRA_STREAM Uri opens the Chrome password import for that stream. Any other
 * intent shows the onboarding fragment. Enabler turns the manifest component on or off whenever
 * the session's authentication state is emitted.
 */
package gardenor.ui.import_

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import gardenor.api.SessionManager
import gardenor.ui.BaseActivity
import gardenor.ui.login.LoginActivity
import gardenor.utils.ManifestUtils

class ImportAccountsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!session.isAuthenticated) {
            // The current intent goes to login, and the return stops any fragment from being
            // added.
            LoginActivity.startLogin(this, intent)
            finish()
            return
        }

        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment already shown.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    private fun handleIntent(intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SEND -> {
                // A share without a stream Uri closes the activity.
                val stream = intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    ?: return finish()

                supportFragmentManager.beginTransaction().apply {
                    replace(
                        android.R.id.content,
                        ImportChromePasswordsFragment.newInstance(stream)
                    )
                }.commit()
            }

            else -> {
                supportFragmentManager.beginTransaction().apply {
                    replace(
                        android.R.id.content,
                        ImportAccountsOnBoardingFragment()
                    )
                }.commit()
            }
        }
    }

    override fun onLogout() {
        super.onLogout()
        LoginActivity.startLogin(this, intent)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A later intent replaces whatever import fragment is currently shown.
        handleIntent(intent)
    }

    class Enabler(context: Context, sessionManager: SessionManager) {
        init {
            // Each emitted session enables the component only while that session is authenticated.
            sessionManager.observable.subscribe { session ->
                ManifestUtils.setComponentEnabled(
                    context,
                    ImportAccountsActivity::class.java,
                    session.isAuthenticated
                )
            }
        }
    }
}
