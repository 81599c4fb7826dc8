/*
 * Hosts the lock screen fragment and reports its outcome to the caller through the activity
 * result: OK when unlocked, cancelled on logout.
 */
package gardenor.ui.lockscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import gardenor.R
import gardenor.ui.BaseActivity
import gardenor.ui.Themes
import gardenor.ui.splash.SplashActivity
import gardenor.utils.setWindowOption

@Themes(
    light = R.style.Gardenor_Theme_Light_Lockscreen,
    dark = R.style.Gardenor_Theme_Dark_Lockscreen
)
class LockScreenActivity : BaseActivity(), LockScreenFragment.Contract {

    /**
     * Implementation of [LockScreenFragment.Contract].
     */
    override fun unlock() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowOption(true)

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(android.R.id.content, LockScreenFragment())
                .commit()
        }
    }

    /**
     * Unlike unlock, this does not finish the activity. It only sets the result and opens the
     * splash screen.
     */
    override fun onLogout() {
        setResult(Activity.RESULT_CANCELED)
        startActivity(Intent(this, SplashActivity::class.java))
    }

    override fun onBackPressed() {
        // back presses are ignored on the lock screen
    }

}
