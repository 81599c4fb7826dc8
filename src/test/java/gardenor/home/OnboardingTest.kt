/*
 * Covers the onboarding carousel and the permission setup screens. carousel(sub) logs in, checks
 * that the dashboard shows, and returns the carousel Home starts next. The page count follows the
 * token scopes: 2 with only the alias scope, 6 with the default scopes. finishCarousel presses the
 * button once per page, so the last press leaves the carousel. The second test then goes through
 * the overlay and accessibility grants and ends on the finish button.
 */
package gardenor.home

import android.app.Activity
import android.provider.Settings
import androidx.viewpager.widget.ViewPager
import gardenor.AppTest
import gardenor.R
import gardenor.ui.home.HomeActivity
import gardenor.ui.setup.SetupAccessibilityActivity
import gardenor.ui.setup.SetupOverlayActivity
import gardenor.ui.welcome.WelcomeOnBoardActivity
import gardenor.ui.welcome.WelcomeSetupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The onboarding carousel and the permission setup screens. */
class OnboardingTest : AppTest() {

    /** Logs [sub] in: Home shows its dashboard and the onboarding carousel follows. */
    private fun carousel(sub: String): WelcomeOnBoardActivity {
        val home = login(withKeyStore(sub))
        assertTrue(home is HomeActivity)
        assertTrue(screenText(home).contains("Dashboard"))
        return followNext() as WelcomeOnBoardActivity
    }

    /**
     * The page count comes from the ViewPager adapter.
     */
    private fun pages(welcome: Activity) = welcome.findViewById<ViewPager>(R.id.welcomeOnBoardViewPager).adapter!!.count

    private fun finishCarousel(welcome: Activity): Activity {
        // One press per page, so the last press leaves the carousel.
        repeat(pages(welcome)) { click(welcome, R.id.welcomeButton) }
        return followNext()
    }

    @Test
    fun carouselShowsEntitledPagesOnceThenHome() {
        servers.scopes = "openid alias-service"
        val welcome = carousel("olga")
        assertEquals(2, pages(welcome)) // user and alias pages
        assertTrue(finishCarousel(welcome) is HomeActivity)
        assertTrue(welcome.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity) // not shown again
    }

    @Test
    fun carouselEndsInPermissionSetupWhichAsksAndComesBack() {
        val welcome = carousel("sven")
        // Six pages with the default scopes.
        assertEquals(6, pages(welcome))
        // Only the intent is read. The setup screen is built with its own controller so it can be
        // paused and resumed below.
        val next = finishCarousel(welcome).intent
        assertEquals(WelcomeSetupActivity::class.java.name, next.component!!.className)
        val setup = Robolectric.buildActivity(WelcomeSetupActivity::class.java, next).setup()
        setup.get().onBackPressed()
        assertTrue(!setup.get().isFinishing) // back disabled

        // Overlay: the system screen is asked for; once granted the screen closes
        click(setup.get(), R.id.welcome_setup_button)
        // The setup button opens the overlay step first.
        val overlay = followNext() as SetupOverlayActivity
        click(overlay, R.id.setupOverlayActionButton)
        // The system settings request is read and consumed here.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.action)
        // Once the overlay is granted, within 300 ms the app starts the overlay screen again.
        ShadowSettings.setCanDrawOverlays(true)
        idle(300)
        assertEquals(SetupOverlayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Delivering the settings result closes the overlay screen even though the result is a
        // cancel, since the permission is now granted.
        shadowOf(overlay).receiveResult(ask, Activity.RESULT_CANCELED, null)
        assertTrue(overlay.isFinishing)

        // Accessibility: the settings are opened; the observer brings the app back once the service is on
        setup.pause().resume()
        click(setup.get(), R.id.welcome_setup_button)
        val access = followNext() as SetupAccessibilityActivity
        click(access, R.id.setupAccessibilityActionButton)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        permitAccessibilityService()
        // Once the service is on, the observer starts the accessibility screen again.
        waitFor("back from settings") { shadowOf(app).nextStartedActivity?.component?.className == SetupAccessibilityActivity::class.java.name }

        // With both permissions granted, the button shows the end label, and pressing it closes
        // setup.
        setup.pause().resume()
        val done = app.getString(R.string.setup_end_button)
        assertEquals(done, setup.get().findViewById<android.widget.TextView>(R.id.welcome_setup_button).text.toString())
        click(setup.get(), R.id.welcome_setup_button)
        assertTrue(setup.get().isFinishing)
    }
}
