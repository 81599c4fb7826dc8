/*
 * These tests drive the app from SplashActivity. The first reaches Welcome and checks where each
 * of its buttons leads, using the intent each click recorded and, for sign-in and register, the
 * URL the login screen's WebView loaded. The second sends a code the sign-in server refuses, then
 * logs in, presses back on Home and relaunches. It checks that this leads to Home again after
 * exactly one more user-info request.
 */
package gardenor.start

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import gardenor.AppTest
import gardenor.R
import gardenor.ui.aboutus.AboutUsActivity
import gardenor.ui.home.HomeActivity
import gardenor.ui.login.LoginActivity
import gardenor.ui.login.WelcomeActivity
import gardenor.ui.splash.SplashActivity
import gardenor.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app's start, splash routing and the Welcome screen's buttons. */
class StartTest : AppTest() {

    /**
     * Callers assert that the activity followNext returns is WelcomeActivity.
     */
    private fun welcome(): Activity = launch(SplashActivity::class.java, launcherIntent()).let { followNext() }

    /** The intent the last click started (the system is not asked to start it). */
    private fun clicked(a: Activity, id: Int): Intent {
        click(a, id)
        // The !! fails the test with NullPointerException if the click started nothing.
        return shadowOf(app).nextStartedActivity!!
    }

    /** The URL the login screen's WebView was asked to load. */
    fun loginPage(login: Activity): String {
        // requireView throws IllegalStateException if the "webview" fragment has no view yet, so
        // the fragment must be created before this is called.
        val view = (login as FragmentActivity).supportFragmentManager.findFragmentByTag("webview")!!.requireView()
        return shadowOf(view.findViewById<WebView>(R.id.webview)).lastLoadedUrl
    }

    @Test
    fun welcomeButtonsOpenTheirScreens() {
        val welcome = welcome()
        assertTrue(welcome is WelcomeActivity)

        val signIn = launch(LoginActivity::class.java, clicked(welcome, R.id.sigbIn_btn))
        val page = Uri.parse(loginPage(signIn))
        // Only the path's tail is checked, so any host or prefix before it passes.
        assertTrue(page.path!!.endsWith("/openid-connect/auth"))
        assertEquals("digitalid://application.example", page.getQueryParameter("redirect_uri"))
        assertEquals("android", page.getQueryParameter("client_id"))
        // A fresh LoginActivity is launched with the register click's intent; only a substring of
        // its page URL is checked.
        val register = launch(LoginActivity::class.java, clicked(welcome, R.id.register_btn))
        assertTrue(loginPage(register).contains("/openid-connect/registrations?"))

        assertEquals(AboutUsActivity::class.java.name, clicked(welcome, R.id.welcomeAboutUs).component!!.className)
        val contact = clicked(welcome, R.id.welcomeContact)
        assertEquals(WebViewActivity::class.java.name, contact.component!!.className)
        // Contact stays inside the app, in WebViewActivity with the address as a Uri extra named
        // "uri". Join Us goes out through an ACTION_VIEW intent instead.
        assertEquals("https://identity.example/contact-us/", contact.getParcelableExtra<Uri>("uri").toString())
        val join = clicked(welcome, R.id.welcomeJoinUs)
        assertEquals(Intent.ACTION_VIEW, join.action)
        assertEquals("https://identity.example/?waitinglist=visible", join.dataString)
    }

    @Test
    fun badCodeGoesToWelcomeAndLoggedInUserGoesHomeAfterRefresh() {
        // A code the sign-in server refuses leads to Welcome.
        val before = servers.log.size
        launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("digitalid://application.example?code=")))
        assertTrue(followNext() is WelcomeActivity)
        assertTrue(servers.log.drop(before).any { it.startsWith("POST auth.service.example") })

        val home = login(withKeyStore("sam"))
        assertTrue(home is HomeActivity)
        // Activities started by login are cleared, so the null check after back press sees only
        // what back itself started.
        shadowOf(app).clearNextStartedActivities()
        // Back leaves the app: the splash screen keeps no place in the back stack to reopen Home from
        val splash = app.packageManager.getActivityInfo(ComponentName(app, SplashActivity::class.java), 0)
        // Kotlin's infix and binds tighter than !=, so this tests the flag bit.
        assertTrue(splash.flags and ActivityInfo.FLAG_NO_HISTORY != 0)
        home.onBackPressed()
        assertTrue(home.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        // The relaunch must add exactly one request to /api/v3/user/info before Home is started.
        val infos = servers.log.count { it.endsWith("/api/v3/user/info") }
        launch(SplashActivity::class.java, launcherIntent())
        waitFor("home") { shadowOf(app).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }
        assertEquals(infos + 1, servers.log.count { it.endsWith("/api/v3/user/info") })
    }
}
