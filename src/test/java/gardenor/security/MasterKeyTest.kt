/*
 * Walks a new user through creating the master password, with a shadow WebView standing in for the
 * zxcvbn page: loads finish at once and the score depends only on the length of the quoted
 * password in the script. The helpers read the fragment currently shown in android.R.id.content,
 * so each lookup follows the screen's fragment transitions. The test checks the breached and weak
 * refusals with their hints, then the accepted password, the upload of the key store and the
 * success screen.
 */
package gardenor.security

import android.app.Activity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import gardenor.AppTest
import gardenor.R
import gardenor.ui.home.HomeActivity
import gardenor.ui.register.GenerateMasterPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** zxcvbn.html's JavaScript cannot run under Robolectric: the page loads at once and long passwords score 4. */
@Implements(WebView::class)
class ZxcvbnWebView : ShadowWebView() {
    /**
     * Fires the page-finished callbacks before loading, so the page counts as ready without
     * running its script.
     */
    @Implementation
    override fun loadUrl(url: String) { performSuccessfulPageLoadClientCallbacks(); super.loadUrl(url) }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Takes the text between the first and last double quote of the script; a script quoting a
        // 25-character password gives 25 and so score 4.
        val length = script.substringAfter('"').substringBeforeLast('"').length
        // Under 20 characters the answer is score 1 with the moreWords suggestion, which the weak
        // refusal's hint then shows.
        callback?.onReceiveValue(if (length >= 20) """{"score":4}""" else """{"score":1,"feedback":{"suggestions":["moreWords"]}}""")
    }
}

/**
 * Every WebView created in this test class uses the shadow above.
 */
@Config(shadows = [ZxcvbnWebView::class])
class MasterKeyTest : AppTest() {

    /** The view of the fragment the activity shows now. */
    private fun shown(a: Activity): View =
        (a as FragmentActivity).supportFragmentManager.findFragmentById(android.R.id.content)!!.requireView()

    /** Presses the screen's main button; the fragment transitions run to their end (the looper's clock is the test's). */
    private fun press(a: Activity) {
        // R.id.button is the main button of whichever fragment is shown.
        shown(a).findViewById<View>(R.id.button).performClick()
        // Two seconds on the looper's clock let the transitions run to their end.
        idle(2000)
    }

    private fun enter(a: Activity, id: Int, text: String) {
        val v = shown(a).findViewById<View>(id)
        ((v as? EditText) ?: (v as gardenor.widget.TextInput).editText).setText(text)
    }

    private fun hint(a: Activity) = shown(a).findViewById<View>(R.id.tooltip).findViewById<TextView>(android.R.id.hint).text.toString()

    /**
     * A missing error text reads as empty, which the accepted check relies on.
     */
    private fun error(a: Activity) = shown(a).findViewById<TextView>(R.id.masterPasswordError).text?.toString() ?: ""

    @Test
    fun newUserCreatesMasterPassword() {
        assertTrue(login("mona") is HomeActivity)
        val a = followNext()
        assertTrue(a is GenerateMasterPasswordActivity)
        // The first fragment has no password field; its absence marks the onboarding.
        waitFor("onboarding") { shown(a).findViewById<View>(R.id.masterPassword) == null }
        press(a)
        waitFor("password form") { shown(a).findViewById<View>(R.id.masterPassword) != null }

        enter(a, R.id.masterPassword, "password")   // breached: the range service knows it
        // The button is enabled again once the check has ended, so the wait needs both conditions.
        waitFor("breach refusal") { error(a).isNotEmpty() && shown(a).findViewById<View>(R.id.button).isEnabled }
        assertEquals(a.getString(R.string.leaked), hint(a))
        // At 11 characters it is under the shadow's 20, so it scores 1.
        enter(a, R.id.masterPassword, "short one 1")  // weak per the estimator
        waitFor("weak refusal") { error(a).isNotEmpty() && shown(a).findViewById<View>(R.id.button).isEnabled }
        assertEquals(a.getString(R.string.moreWords), hint(a))

        // The accepted wait below passes only if MASTER_PASSWORD has at least 20 characters, the
        // shadow's limit for score 4.
        enter(a, R.id.masterPassword, MASTER_PASSWORD)
        enter(a, R.id.masterPasswordConfirmation, MASTER_PASSWORD)
        waitFor("accepted") { error(a).isEmpty() && shown(a).findViewById<View>(R.id.button).isEnabled }
        press(a)

        // Allows up to two minutes for the upload of both keys.
        waitFor("key store uploaded", 120000) { servers.user("mona").key != null && servers.user("mona").externalKey != null }
        waitFor("success", 30000) { screenText(a).contains(a.getString(R.string.generateSecureCodePopupDoneTitle)) }
        val user = servers.user("mona")
        assertNotNull(user.key!!["publicKey"])
        // The uploaded store has level THIRD, as the one CryptoTest checks.
        assertEquals("THIRD", user.key!!["securityLevel"].asString)
        press(a)
        waitFor("finished") { a.isFinishing }
    }
}
