/*
 * Trampoline for shortcuts. It treats the launch intent's action as a class name in this app's
 * package and builds an intent for that class. It then passes that intent to the login screen as a
 * redirect, with a slide-up animation, and finishes.
 */
package gardenor.ui

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import gardenor.R
import gardenor.ui.login.LoginActivity

class ShortcutsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = Intent()
        val launchIntent = this.intent
        // A launch without an action throws here.
        intent.component = ComponentName(this, launchIntent.action ?: throw IllegalArgumentException("Required value was null."))

        startActivity(LoginActivity.createIntent(this, register = false, trampoline = true, redirect = intent),
                ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_up, R.anim.stay).toBundle())
        finish()
    }

    companion object

}
