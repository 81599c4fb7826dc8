/*
 * Runs a master-key setup flow as a series of full-screen fragments and closes with RESULT_OK once
 * a valid key store exists. Onboarding leads to password entry, the submitted password goes to an
 * upload fragment, and the upload result picks the success or error screen; retrying from the
 * error screen starts a new upload. Each fragment reports back through its Contract callback, and
 * showFragment swaps it in. Key store validity is checked in both onCreate and onResume.
 */
package gardenor.ui.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.Slide
import kotlin.Result
import org.koin.core.qualifier.TypeQualifier
import gardenor.api.model.keystore.KeyStore
import gardenor.di.android.scopeOf
import gardenor.ui.BaseActivity
import gardenor.ui.Themes
import gardenor.ui.splash.SplashActivity
import gardenor.utils.Provider
import gardenor.utils.getValue
import gardenor.utils.setWindowOption

@Themes(dark = gardenor.R.style.Gardenor_Theme_Dark_Register, light = gardenor.R.style.Gardenor_Theme_Light_Register)
@Suppress("UNUSED_PARAMETER")
class GenerateMasterPasswordActivity : BaseActivity(), MasterKeyOnboardingFragment.Contract,
    MasterKeyErrorFragment.Contract, MasterKeySuccessFragment.Contract,
    GenerateMasterPasswordFragment.Contract, MasterKeyUploadFragment.Contract,
    LogoutProvider {

    /**
     * A null provider value counts as not valid, so the setup flow runs.
     */
    private val keyStore: KeyStore? by scopeOf(this).get<Provider<KeyStore>>(TypeQualifier(KeyStore::class))

    private fun showFragment(fragment: Fragment?) {
        requireNotNull(fragment)
        fragment.sharedElementEnterTransition = AutoTransition()
        fragment.enterTransition = Slide(Gravity.END)
        fragment.exitTransition = Fade()
        supportFragmentManager.beginTransaction().apply {
            addSharedElement(gardenor.api.R.id.icon)
            addSharedElement(gardenor.api.R.id.title)
            addSharedElement(com.gardenor.application.R.id.description)
            addSharedElement(com.gardenor.application.R.id.button)
            // No addToBackStack call is made, so Back leaves the activity instead of stepping
            // through earlier screens.
            replace(android.R.id.content, fragment)
            commit()
        }
    }

    override fun logout() {
        // The callback's argument is ignored; after logout the app restarts at the splash screen
        // and this activity closes.
        session.logout { _ ->
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setWindowOption(true)

        if (keyStore?.isValid == true) {
            finishWithResult(Activity.RESULT_OK)
        } else if (savedInstanceState == null) {
            showFragment(MasterKeyOnboardingFragment())
        }
    }

    override fun onResume() {
        super.onResume()
        // Catches a key store that became valid while this activity was paused.
        if (keyStore?.isValid == true) {
            finishWithResult(Activity.RESULT_OK)
        }
    }

    override fun onGenerateKeysRequested(fragment: MasterKeyOnboardingFragment) {
        showFragment(GenerateMasterPasswordFragment())
    }

    override fun onPasswordSubmitted(fragment: GenerateMasterPasswordFragment,
                                     password: String) {
        showFragment(MasterKeyUploadFragment.newInstance(password))
    }

    override fun onResult(fragment: MasterKeyUploadFragment,
                          result: Result<KeyStore>) {
        // Show the correct fragment
        when {
            result.isSuccess -> showFragment(MasterKeySuccessFragment())
            else -> showFragment(MasterKeyErrorFragment().apply {
                // Carries the upload fragment's arguments forward so onRetryRequested can build a
                // new upload fragment from them.
                arguments = fragment.arguments
            })
        }
    }

    override fun onRetryRequested(fragment: MasterKeyErrorFragment) {
        showFragment(MasterKeyUploadFragment().apply { arguments = fragment.arguments })
    }

    override fun onDoneConfirmed(fragment: MasterKeySuccessFragment) {
        finishWithResult(Activity.RESULT_OK)
    }

    private fun finishWithResult(resultCode: Int, data: Intent? = null) {
        setResult(resultCode, data)
        finish()
    }
}
