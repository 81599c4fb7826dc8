/*
 * Hosts WelcomeSetupFragment full-screen and can be launched with back navigation disabled. The
 * flag travels in the launching Intent under "back_disabled": start writes it, and onBackPressed
 * reads it.
 */
package gardenor.ui.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import gardenor.ui.BaseActivity

class WelcomeSetupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, WelcomeSetupFragment())
                .commit()
        }
    }

    /**
     * When the flag is true the back press is ignored, so the activity stays open.
     */
    override fun onBackPressed() {
        if (!isBackDisabled(intent)) {
            super.onBackPressed()
        }
    }

    companion object {
        fun start(context: Context, backDisabled: Boolean) {
            context.startActivity(Intent(context, WelcomeSetupActivity::class.java).apply {
                setBackDisabled(this, backDisabled)
            })
        }

        /**
         * Defaults to false, so an Intent built without start leaves back navigation enabled.
         */
        private fun isBackDisabled(intent: Intent) =
            intent.getBooleanExtra("back_disabled", false)

        private fun setBackDisabled(intent: Intent, backDisabled: Boolean) {
            intent.putExtra("back_disabled", backDisabled)
        }
    }
}
