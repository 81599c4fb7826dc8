/*
 * These tests check two effects of logging in. After a login whose token has the scope "openid
 * alias-service", the shortcut manager holds exactly one dynamic shortcut, "add_alias", and
 * launching it passes through LoginActivity to AliasEditorActivity. After a login as "cora",
 * Countly's device id becomes the hex SHA-256 of the subject. The requests Countly has queued then
 * hold the start screen, the OpenLogin event and that hash as the username.
 */
package gardenor.start

import android.content.pm.ShortcutManager
import gardenor.AppTest
import gardenor.ui.ShortcutsActivity
import gardenor.ui.alias.editor.AliasEditorActivity
import gardenor.ui.login.LoginActivity
import gardenor.ui.login.WelcomeActivity
import gardenor.ui.splash.SplashActivity
import ly.count.android.sdk.Countly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URLDecoder
import java.security.MessageDigest

/** App shortcuts follow the token's scopes; Countly's device id follows the session. */
class ShortcutsAnalyticsTest : AppTest() {

    @Test
    fun shortcutsMatchScopesAndOpenTheEditorThroughLogin() {
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        // There are no dynamic shortcuts before login, so any found later were published because
        // of it.
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
        servers.scopes = "openid alias-service"
        login(withKeyStore("sid"))
        // The shortcut need not exist when login returns, so the check waits for it.
        waitFor("shortcuts") { shortcuts.dynamicShortcuts.isNotEmpty() }
        assertEquals(listOf("add_alias"), shortcuts.dynamicShortcuts.map { it.id })

        launch(ShortcutsActivity::class.java, shortcuts.dynamicShortcuts[0].intent)
        assertTrue(followNext() is LoginActivity)  // the trampoline: logged in, so it goes on at once
        assertTrue(followNext() is AliasEditorActivity)
    }

    @Test
    fun countlyDeviceIdIsTheHashedSubjectWhileLoggedIn() {
        val welcome = launch(SplashActivity::class.java, launcherIntent()).let { followNext() }
        assertTrue(welcome is WelcomeActivity)
        val anonymous = Countly.sharedInstance().deviceID
        click(welcome, gardenor.R.id.sigbIn_btn)
        login(withKeyStore("cora"))
        // Each of the 32 digest bytes becomes two lowercase hex digits ("%02x" of 10 is "0a"),
        // giving 64 characters; the comparison below ignores case.
        val hash = MessageDigest.getInstance("SHA-256").digest("cora".toByteArray()).joinToString("") { "%02x".format(it) }
        waitFor("device id") { Countly.sharedInstance().deviceID.equals(hash, true) }
        // The id read on the Welcome screen differs from the hash, so the device id did change at
        // login.
        assertNotEquals(anonymous, hash)
        // Countly's server is outside, so its requests stay queued in the SDK's store: screens, events, user data.
        val store = Countly::class.java.getDeclaredMethod("getConnectionQueue").apply { isAccessible = true }.invoke(Countly.sharedInstance())
            .let { q -> q.javaClass.getDeclaredMethod("getCountlyStore").apply { isAccessible = true }.invoke(q) }
        // The queue, store and connections members are looked up by name as strings, so if the SDK
        // renames them this fails at runtime with NoSuchMethodException. The requests are joined
        // one per line and URL-decoded so that their JSON parameters can be matched as plain text.
        val queued = URLDecoder.decode((store.javaClass.getDeclaredMethod("connections").apply { isAccessible = true }.invoke(store) as Array<*>).joinToString("\n"), "UTF-8")
        assertTrue(queued, queued.contains("\"name\":\"Start screen\"") && queued.contains("\"key\":\"OpenLogin\"") && queued.contains("\"username\":\"$hash\""))
    }
}
