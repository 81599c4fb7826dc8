/*
 * Tests the session's life: signing in through the sign-in web page, the terms screen, refreshing
 * a refused access token, logging out from Settings or from the lock screen, and the server's
 * block event. The session manager comes from the global Koin context, so the assertions read the
 * session the app changes. Server calls are counted from servers.log entries after a saved size,
 * so each count covers only the test's own steps.
 */
package gardenor.start

import android.app.Activity
import android.content.pm.ShortcutManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.gardenor.activity.EventActivity
import gardenor.AppTest
import gardenor.R
import gardenor.api.SessionManager
import gardenor.api.model.auth.AuthToken
import gardenor.ui.TermsActivity
import gardenor.ui.home.HomeActivity
import gardenor.ui.login.LoginActivity
import gardenor.ui.login.WelcomeActivity
import gardenor.ui.lockscreen.LockScreenActivity
import gardenor.security.lockscreen.LockScreenManager
import ly.count.android.sdk.Countly
import gardenor.ui.settings.SettingsActivity
import gardenor.ui.splash.SplashActivity
import gardenor.ui.welcome.WelcomeOnBoardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The sign-in page, the terms, token refresh on 401, log out and the server's block event. */
class SessionTest : AppTest() {

    /**
     * A getter, so each use fetches the manager from Koin again.
     */
    private val sessions get() = GlobalContext.get().koin.get<SessionManager>()

    private fun loginPage(): Pair<Activity, WebView> {
        // The splash with the launcher intent starts the welcome screen, which followNext returns.
        val welcome = launch(SplashActivity::class.java, launcherIntent()).let { followNext() }
        click(welcome, R.id.sigbIn_btn)
        val login = followNext() as LoginActivity
        // The sign-in page lives in the fragment tagged webview.
        val view = login.supportFragmentManager.findFragmentByTag("webview")!!.requireView()
        return login to view.findViewById(R.id.webview)
    }

    /** The sign-in page redirects: the WebView asks its client whether to load the URL, as Android does. */
    private fun redirect(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)

    private fun calls(path: String, since: Int) = servers.log.drop(since).count { it.endsWith(path) }

    @Test
    fun signInPageRedirectLogsInAndRefusedCodeShowsError() {
        val before = servers.log.size
        val (login, web) = loginPage()
        assertTrue(web.settings.javaScriptEnabled)  // the page's script reaches its Android interface
        // A URL on the identity host is not overridden, so the WebView loads it itself.
        assertFalse(redirect(web, "https://auth.identity.example/auth/realms/main/login-actions"))

        assertTrue(redirect(web, "digitalid://application.example?code="))  // the sign-in server refuses an empty code
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.sign_in_error_msg) }
        assertFalse(login.isFinishing)

        // A redirect to the app's scheme carrying a code is taken over by the app, which then
        // signs in.
        assertTrue(redirect(web, "digitalid://application.example?code=lena"))
        assertTrue(followNext(30000) is HomeActivity)
        assertTrue(login.isFinishing)
        assertTrue(sessions.isLoggedIn)
        assertEquals("lena", sessions.session.user!!.name)
        // Each of the three calls happens exactly once during sign-in.
        listOf("/api/v3/user/info", "/api/v3/config", "/api/v3/key/store").forEach { assertEquals(it, 1, calls(it, before)) }
    }

    /**
     * Searches the view tree depth first and returns the first Button, or null if there is none.
     */
    private fun button(v: View): Button? = when (v) {
        is Button -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { button(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun termsAcceptedContinue() {
        // The server flags the user, so the terms screen starts after sign-in.
        servers.user(withKeyStore("tess")).showTermsConditions = true
        val home = login("tess")
        val terms = followNext() as TermsActivity
        // The first button found in the terms layout accepts them.
        button(terms.window.decorView)!!.performClick()
        waitFor("accepted") { terms.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        // The terms PUT comes before the last user info GET, so the user is reloaded after
        // accepting.
        assertTrue(servers.log.indexOf("PUT api.service.example /api/v3/user/terms") < servers.log.lastIndexOf("GET api.service.example /api/v3/user/info"))
        // Home receives the result as if the terms screen had returned it.
        shadowOf(home).receiveResult(terms.intent, Activity.RESULT_OK, null)
        assertFalse(home.isFinishing)
        assertFalse(servers.user("tess").showTermsConditions)
    }

    @Test
    fun termsRefusedCloseHome() {
        servers.user(withKeyStore("rita")).showTermsConditions = true
        val before = servers.log.size
        val home = login("rita")
        val terms = followNext() as TermsActivity
        assertNull(shadowOf(app).nextStartedActivity) // no onboarding before the terms are answered
        // Back refuses the terms and gives RESULT_CANCELED.
        terms.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).resultCode)
        shadowOf(home).receiveResult(terms.intent, Activity.RESULT_CANCELED, null)
        // Refused terms close Home and send no terms call to the server.
        assertTrue(home.isFinishing)
        assertEquals(0, calls("/api/v3/user/terms", before))
    }

    /** Puts an access token the API refuses (expired) into the session, keeping [refresh]. */
    private fun expire(sub: String, refresh: String) {
        // The new AuthToken replaces the session's token, with the given refresh token and null in
        // the last two fields.
        sessions.session.token = AuthToken(servers.jwt(sub, servers.user(sub).id, -60), refresh, null, null)
    }

    @Test
    fun expiredTokenIsRefreshedAndRefusedRefreshLogsOut() {
        login(withKeyStore("kai"))
        shadowOf(app).clearNextStartedActivities()  // onboarding, started once after the first login
        expire("kai", sessions.session.token!!.refresh)
        val before = servers.log.size
        launch(SplashActivity::class.java, launcherIntent())
        assertTrue(followNext() is HomeActivity)
        assertEquals(1, calls("/openid-connect/token", before))  // one refresh serves every refused request
        assertEquals(2, calls("/api/v3/user/info", before))  // refused, then retried with the new token
        // The session now holds an access token other than the expired one.
        assertNotEquals(servers.jwt("kai", servers.user("kai").id, -60), sessions.session.token!!.access)

        // A refresh token the server does not know makes the refresh fail, which ends the session.
        expire("kai", "r-unknown")
        launch(SplashActivity::class.java, launcherIntent())
        // The app falls back to the welcome screen instead of Home.
        assertTrue(followNext() is WelcomeActivity)
        assertNull(sessions.session.token)
        assertFalse(sessions.isLoggedIn)
    }

    @Test
    fun logOutFromSettingsReturnsToWelcomeAndTheSameUserSignsInAgain() {
        // lou signs in again in the same process, right after logging out and after bea's session
        listOf("lou", "lou", "bea", "lou").forEach { sub ->
            val before = servers.log.size
            shadowOf(app).clearNextStartedActivities()  // a second splash asked for at logout (singleTask: the same screen)
            // login returns the activity the sign-in ends on.
            val home = login(withKeyStore(sub))
            assertTrue(sub, home is HomeActivity)
            assertEquals(sub, sessions.session.user!!.name)
            shadowOf(app).clearNextStartedActivities()  // onboarding
            home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_settings, 0)
            val settings = followNext() as SettingsActivity
            click(settings, R.id.settingsLogout)
            // Each round revokes the session with exactly one logout call.
            waitFor("revoked") { calls("/openid-connect/logout", before) == 1 }
            assertTrue(settings.isFinishing)
            assertNull(sessions.session.token)
            // Logging out also finishes Home, then starts the splash and the welcome screen.
            assertTrue(home.isFinishing)
            assertTrue(followNext() is SplashActivity)
            assertTrue(followNext() is WelcomeActivity)
        }
    }

    @Test
    fun logOutFromLockScreenStopsSessionBoundParts() {
        val home = login(withKeyStore("lin"))
        // Closes the onboarding started after the first login.
        followNext().finish()
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        // Three dynamic shortcuts exist while signed in.
        assertEquals(3, shortcuts.dynamicShortcuts.size)
        // As the lock watcher leaves it when the app went to the background in a locking master-key mode.
        GlobalContext.get().koin.get<LockScreenManager>().setLocked(true)
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_settings, 0)
        assertTrue(followNext() is SettingsActivity)
        // With the lock set, opening Settings also brings up the lock screen.
        val lock = followNext() as LockScreenActivity
        click(lock, R.id.logoutButton)
        waitFor("revoked") { servers.log.any { it.endsWith("/openid-connect/logout") } && sessions.session.token == null }
        // The lock screen ends with RESULT_CANCELED after logout.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).resultCode)
        var next = followNext()
        // Skips any number of splash screens the logout starts.
        while (next is SplashActivity) next = followNext()
        assertTrue("$next", next is WelcomeActivity)
        // Logging out removes the shortcuts and sets the analytics device ID to the temporary one.
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
        assertEquals("CLYTemporaryDeviceID", Countly.sharedInstance().deviceID)
    }

    @Test
    fun blockEventOpensEventScreen() {
        val home = login(withKeyStore("eve"))
        // The first sign-in starts the onboarding.
        assertTrue(followNext() is WelcomeOnBoardActivity)
        // The server's next refresh carries BLOCK_EXTENSION.
        servers.pendingEvent = "BLOCK_EXTENSION"
        try {
            val splash = launch(SplashActivity::class.java, launcherIntent())  // the app reopened: its refresh carries the event
            var event: android.content.Intent? = null
            // Pops started intents until one is aimed at EventActivity, discarding the others.
            waitFor("event screen") { event = shadowOf(app).nextStartedActivity; event?.component?.className == EventActivity::class.java.name }
            assertTrue(screenText(launch(EventActivity::class.java, event)).contains(app.getString(R.string.event_blocked_title)))
            // Both Home and the new splash close.
            waitFor("both screens closed") { home.isFinishing && splash.isFinishing }
        } finally {
            // Cleared in finally so later tests get no event.
            servers.pendingEvent = null
        }
    }
}
