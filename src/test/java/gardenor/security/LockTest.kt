/*
 * Tests the lock screen and the master-password prompt, which both follow the master-key mode set
 * through Home's dependency scope. The first test sends Home to the background for longer than the
 * lock's delay and unlocks the lock screen that then starts; the second checks that a wrong answer
 * is refused and that a decoder obtained through the prompt is reused, so a second reveal needs no
 * prompt.
 */
package gardenor.security

import android.app.Activity
import android.view.View
import gardenor.R
import gardenor.di.android.scopeOf
import gardenor.password.PasswordAppTest
import gardenor.settings.UserSettings.MasterKeyMode
import gardenor.ui.lockscreen.LockScreenActivity
import gardenor.ui.password.editor.PasswordTextInput
import gardenor.utils.Store
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.qualifier.TypeQualifier
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The lock screen and the master-password prompt. */
class LockTest : PasswordAppTest() {

    /**
     * Sets the mode in the store that Home's scope provides under the MasterKeyMode qualifier.
     */
    private fun chooseMode(mode: MasterKeyMode) =
        home.get().scopeOf().get<Store<MasterKeyMode>>(TypeQualifier(MasterKeyMode::class)).set(mode)

    @Test
    fun lockScreenShowsAfterTheBackgroundAndOpensOnlyOnTheMasterPassword() {
        homeController("lia")
        // STARTUP mode asks for the master password when the app comes back.
        chooseMode(MasterKeyMode.STARTUP)
        home.pause().stop()
        // Moves the looper's clock 1.5 seconds, past the one-second limit.
        idle(1500) // more than a second away
        home.restart().start().resume()
        idle()
        // Drains every started intent; the lock screen used is the last one aimed at
        // LockScreenActivity.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val lock = launch(LockScreenActivity::class.java, started.last { it.component?.className == LockScreenActivity::class.java.name })
        type(lock, R.id.masterPassword, "not the master password")
        validate(lock, "refused") { screenText(lock).contains(lock.getString(R.string.master_password_invalid)) }
        // A wrong password leaves the lock screen open.
        assertFalse(lock.isFinishing)
        type(lock, R.id.masterPassword, MASTER_PASSWORD)
        validate(lock, "unlocked") { lock.isFinishing }
    }

    /** Clicks validate, again each second while it is enabled, until [done]: the typed password reaches the view model's state on its own thread. */
    private fun validate(lock: Activity, what: String, done: () -> Boolean) {
        // No click happens before this time; starting at 0 allows one at once.
        var next = 0L
        waitFor(what, 30000) {
            // false.also runs the click step and still yields false, so waiting goes on until done
            // holds.
            done() || false.also {
                // Clicks only while the button is enabled and at most once a second.
                if (System.currentTimeMillis() >= next && lock.findViewById<View>(R.id.validateButton).isEnabled) {
                    click(lock, R.id.validateButton)
                    next = System.currentTimeMillis() + 1000
                }
            }
        }
    }

    @Test
    fun promptGuardsDecryptionAndStartupModeThenReusesTheDecoder() {
        passwordTab("pia")
        chooseMode(MasterKeyMode.STARTUP)
        val editor = addAccount("Example Shop", "ann", "Tulip-42-garden")
        waitFor("saved") { servers.user("pia").accounts.size == 1 }
        val reveal = { editor.findViewById<PasswordTextInput>(R.id.pwManagerPassword).button[0] }
        promptFrom(reveal)
        answerPrompt("not the master password")
        // After the wrong answer the prompt stays up and no text containing Tulip appears.
        waitFor("refused") { ShadowDialog.getLatestDialog().isShowing && screenText(editor).none { it.contains("Tulip") } }
        answerPrompt()
        waitFor("decrypted") { screenText(editor).contains("Tulip-42-garden") }
        // Gives the dialog's closing a second to run.
        idle(1000)
        val prompt = ShadowDialog.getLatestDialog()
        assertFalse(prompt.isShowing)
        reveal().performClick() // hide
        idle()
        reveal().performClick() // the cached decoder opens it without a prompt
        idle()
        waitFor("decrypted again") { screenText(editor).contains("Tulip-42-garden") }
        // No new dialog was created: the latest one is still the closed prompt.
        assertTrue(ShadowDialog.getLatestDialog() === prompt && !prompt.isShowing)
    }
}
