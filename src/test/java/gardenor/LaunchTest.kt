/*
 * Checks start-up under Robolectric. The launcher intent must resolve to SplashActivity, which is
 * launched, printed and screenshotted. The next activity started for a signed-out user must be
 * WelcomeActivity.
 */
package gardenor

import gardenor.ui.login.WelcomeActivity
import gardenor.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The start: the launcher opens the splash screen, which sends a logged-out user to Welcome. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {

    @Test
    fun launcherStartsSplashThenWelcome() {
        val intent = launcherIntent()
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val splash = launch(SplashActivity::class.java, intent)
        println("SplashActivity shows: " + screenText(splash))
        screenshot(splash, "splash")

        val welcome = followNext()
        assertTrue(welcome is WelcomeActivity)
        println("WelcomeActivity shows: " + screenText(welcome))
        // A screenshot file over 1000 bytes is taken to mean Welcome drew real content rather than
        // an empty frame.
        assertTrue(screenshot(welcome, "welcome").length() > 1000)
    }
}
