/*
 * Tests Settings opened from Home's menu, with Home and Settings held as controllers so the app
 * can go to the background and back. awayAndBack stops Settings for 1.5 seconds and returns the
 * class names of all activities started meanwhile, which the mode test searches for the lock
 * screen. Other tests check the overlay row against the overlay permission and the accessibility
 * service, restarting Getting started, the about pages and the account page's one-time password.
 */
package gardenor.settings

import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import gardenor.R
import gardenor.password.PasswordAppTest
import gardenor.ui.aboutus.AboutUsActivity
import gardenor.ui.getting_started.GettingStartedFragment
import gardenor.ui.home.HomeActivity
import gardenor.ui.lockscreen.LockScreenActivity
import gardenor.ui.settings.ActionSettingsView
import gardenor.ui.settings.MasterKeyModeDialogFragment
import gardenor.ui.settings.SettingsActivity
import gardenor.ui.setup.SetupOverlayActivity
import gardenor.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings

/** Settings, the about pages and the in-app web view. */
class SettingsTest : PasswordAppTest() {

    /**
     * Set by openSettings, which each test calls before the helpers that use it.
     */
    private lateinit var settings: ActivityController<SettingsActivity>

    /** Logs [sub] in (the sign-in screen ended as the system ends it) and opens Settings from Home's menu. */
    private fun openSettings(sub: String): SettingsActivity {
        homeController(sub)
        home.get().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_settings, 0)
        // Built from the intent that Home's menu started, so it gets that intent's extras.
        settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        home.pause().stop()  // covered by Settings
        return settings.get()
    }

    /** The app goes to the background for more than the lock's second and comes back to Settings. */
    private fun awayAndBack(): List<String?> {
        settings.pause().stop()
        idle(1500)
        settings.restart().resume()  // restarting starts it
        idle()
        // Drains the started intents, so each call sees only those started since the last drain.
        return generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
    }

    @Test
    fun masterKeyModeChosenDecidesWhetherTheLockAsks() {
        val screen = openSettings("mo")
        // With the default mode no lock screen starts after the return.
        assertTrue(LockScreenActivity::class.java.name !in awayAndBack())  // the default mode asks on actions only
        click(screen, R.id.settingsSecurity)
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<MasterKeyModeDialogFragment>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)
        // The sheet's list is measured and laid out by hand at 1080 px wide so its rows exist as
        // view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()  // STARTUP
        idle(100)  // the sheet closes 50 ms later
        // The row's subtitle now shows the launch text.
        assertEquals(screen.getString(R.string.settings_masterkey_subtitle_launch),
            screen.findViewById<ActionSettingsView>(R.id.settingsSecurity).subtitle.toString())
        assertTrue(LockScreenActivity::class.java.name in awayAndBack())
    }

    @Test
    fun iconSwitchWithoutTheOverlayPermissionLeadsToItsSetup() {
        permitAccessibilityService()
        val screen = openSettings("ines")
        // Without the overlay permission the click leads to the overlay setup.
        click(screen, R.id.settingsOverlay)
        assertEquals(SetupOverlayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun iconRowTurnsOffOnceTheServiceIsBackAfterBeingDown() {
        permitAccessibilityService()
        // The overlay permission is granted here, unlike in the previous test.
        ShadowSettings.setCanDrawOverlays(true)
        val screen = openSettings("ivo")
        val row = screen.findViewById<ActionSettingsView>(R.id.settingsOverlay)
        // Before the service connects, the row shows the service-down message.
        assertEquals(screen.getString(R.string.dashboard_accessibilitydown_message), row.subtitle?.toString())
        val service = connectAccessibilityService()
        // Pausing and resuming makes Settings read the service state again.
        settings.pause().resume()
        click(screen, R.id.settingsOverlay)
        // The click turns the switch off and starts no activity.
        assertFalse(row.widget.isActivated)
        assertNull(shadowOf(app).nextStartedActivity)
        service.destroy()
    }

    @Test
    fun restartingGettingStartedPutsItBackOnHome() {
        val screen = openSettings("gil")
        click(screen, R.id.settingsGettingStarted)
        // Settings closes itself and starts a new Home.
        assertTrue(screen.isFinishing)
        val again = followNext() as HomeActivity
        // current() gives the fragment Home shows.
        waitFor("getting started") { again.current() is GettingStartedFragment }
    }

    @Test
    fun aboutOpensEachPageInTheWebView() {
        click(openSettings("abe"), R.id.settingsAbout)
        val about = followNext() as AboutUsActivity
        val pages = listOf(R.id.aboutUsReleaseNote, R.id.aboutUsDescription, R.id.aboutUsPatents, R.id.aboutUsPolicy,
            R.id.aboutUsTerms, R.id.aboutUsAcknowledgments).map { id ->
            click(about, id)
            // Each of the six rows starts WebViewActivity; its intent is kept.
            shadowOf(app).nextStartedActivity.also { assertEquals(WebViewActivity::class.java.name, it.component!!.className) }
        }
        // Six distinct uri extras, one for each page.
        assertEquals(6, pages.map { it.getParcelableExtra<Uri>("uri") }.toSet().size)
        val before = servers.log.size
        // pages[4] is the intent of the fifth id, the terms.
        val terms = launch(WebViewActivity::class.java, pages[4])
        assertEquals(about.getString(R.string.aboutus_terms), terms.title)
        val web = terms.findViewById<WebView>(R.id.webview)
        assertEquals("https://app.company.example/content/terms-conditions/", shadowOf(web).lastLoadedUrl)
        // Loading the terms page makes no OTP call; the account page below does.
        assertTrue(servers.log.drop(before).none { it.endsWith("/otp") })
    }

    @Test
    fun accountPageSignsInWithAFreshOtpAndReloadsTheUserOnClose() {
        click(openSettings("otto"), R.id.settingsAccount)
        val before = servers.log.size
        // Kept as a controller so it can be taken through destroy.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val web = page.get().findViewById<WebView>(R.id.webview)
        // The otp is read only from URLs on the sign-in host; any other load yields null.
        fun otp(): String? = shadowOf(web).lastLoadedUrl?.let { Uri.parse(it) }
            ?.takeIf { it.host == "auth.sample.example" }?.getQueryParameter("otp")
        waitFor("signed-in page") { otp() != null }
        // Exactly one OTP request since the click.
        assertEquals(1, servers.log.drop(before).count { it == "POST auth.service.example /auth/realms/digitalid/gardenor/otp" })
        val first = otp()
        // Closing the page leads to the reload of the user's info.
        page.pause().stop().destroy()
        waitFor("user reloaded") { servers.log.drop(before).any { it.endsWith("/api/v3/user/info") } }
        // The same intent opens the page again.
        val again = Robolectric.buildActivity(WebViewActivity::class.java, page.intent).setup()
        val web2 = again.get().findViewById<WebView>(R.id.webview)
        waitFor("signed in again") { shadowOf(web2).lastLoadedUrl != null }
        val second = Uri.parse(shadowOf(web2).lastLoadedUrl).getQueryParameter("otp")
        // The second OTP is non-empty and differs from the first, so each opening asks for a new
        // one.
        assertTrue("$first $second", !second.isNullOrEmpty() && second != first)
    }
}
