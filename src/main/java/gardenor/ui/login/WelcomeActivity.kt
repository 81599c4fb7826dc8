/*
 * Entry screen that links to about, contact, waiting list, sign-in and registration. Sign-in and
 * registration each record an analytics event before LoginActivity starts. The waiting-list link
 * text is underlined in code.
 */
package gardenor.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView
import android.widget.Button
import gardenor.R
import gardenor.analytics.OpenLoginEvent
import gardenor.analytics.OpenRegistrationEvent
import gardenor.ui.BaseActivity
import gardenor.ui.aboutus.AboutUsActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.setLightStatusBar
import gardenor.utils.toUri

class WelcomeActivity : BaseActivity() {

    private fun bindClickListeners() {

        findViewById<TextView>(R.id.welcomeAboutUs).setOnClickListener {
            startActivity(Intent(this, AboutUsActivity::class.java))
            // Slides the new screen up while this one stays in place.
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        findViewById<TextView>(R.id.welcomeContact).setOnClickListener {
            WebViewActivity.launchWithTitleRes(this, R.string.action_feedback, "https://identity.example/contact-us/".toUri())
        }

        findViewById<TextView>(R.id.welcomeJoinUs).setOnClickListener {
            // Opened outside the app through ACTION_VIEW, unlike contact, which uses the in-app
            // web view.
            startActivity(Intent(Intent.ACTION_VIEW, "https://identity.example/?waitinglist=visible".toUri()))
        }

        findViewById<Button>(R.id.sigbIn_btn).setOnClickListener {
            analytics.trackEvent(OpenLoginEvent())
            LoginActivity.startLogin(this)
        }

        findViewById<Button>(R.id.register_btn).setOnClickListener {
            analytics.trackEvent(OpenRegistrationEvent())
            LoginActivity.startRegister(this)
        }

        // The span covers the whole string, from 0 to its length, and the result replaces the
        // waiting-list view's text.
        SpannableString(resources.getString(R.string.authentication_screen_waiting_list_link)).apply {
            setSpan(UnderlineSpan(), 0, this.length, 0)
        }.let {
            findViewById<TextView>(com.gardenor.application.R.id.welcomeJoinUs).text = it
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome_page)
        bindClickListeners()
        // Called after setContentView so the window exists.
        setLightStatusBar(lightBar = false)
    }
}
