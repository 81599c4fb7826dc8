/*
 * Imports a CSV of passwords shared as a content URI into ImportAccountsActivity, using
 * PasswordAppTest's password-tab helpers. share() registers the CSV with the shadow content
 * resolver and builds the ACTION_SEND intent. One test checks two stored accounts whose passwords
 * are not kept in clear, an MD5 import hash of the exact file bytes, and both usernames in the
 * list. The other checks that the screen is no share target while logged out and sends the user to
 * login. Once signed in it becomes one, and without a stream it shows its onboarding and calls no
 * import.
 */
package gardenor.password

import android.content.Intent
import android.net.Uri
import gardenor.R
import gardenor.ui.import_.ImportAccountsActivity
import gardenor.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

class ImportTest : PasswordAppTest() {

    /**
     * The first name holds a comma inside quotes and the second username is quoted. Both must
     * still parse into exactly two accounts with unquoted usernames.
     */
    private val csv = "name,url,username,password\n" +
        "\"shop, outlet\",https://shop.example/login,ann@mail.example,Tulip-42-garden\n" +
        "mail,https://mail.example/,\"bob\",Orchid-7-meadow\n"

    private fun share(): Intent {
        // As Chrome shares its export: a content URI served by its file provider.
        val uri = Uri.parse("content://com.android.chrome.FileProvider/passwords/Chrome%20Passwords.csv")
        // A new stream is registered on each share() call.
        shadowOf(app.contentResolver).registerInputStream(uri, csv.byteInputStream())
        return Intent(Intent.ACTION_SEND).setClass(app, ImportAccountsActivity::class.java)
            .setType("text/csv").putExtra(Intent.EXTRA_STREAM, uri)
    }

    @Test
    fun sharedCsvBecomesTwoAccounts() {
        passwordTab("imp1")
        val user = servers.user("imp1")
        val screen = launch(ImportAccountsActivity::class.java, share())
        waitFor("import") { user.accounts.size == 2 }
        // Accounts are kept in file order.
        assertEquals(listOf("ann@mail.example", "bob"), user.accounts.map { it["username"].asString })
        // No stored password contains its clear-text word.
        assertTrue(user.accounts.none { it["password"].asString.contains("Tulip") || it["password"].asString.contains("Orchid") })
        // Lowercase hex MD5 of the shared bytes, compared with the single hash the server
        // recorded.
        val md5 = MessageDigest.getInstance("MD5").digest(csv.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, user.importHashes.single().lowercase())
        waitFor("success") { screenText(screen).contains(screen.getString(R.string.import_data_success_title)) }
        backHome()
        waitFor("list") { rows().containsAll(listOf("ann@mail.example", "bob")) }
    }

    @Test
    fun withoutStreamTheOnboardingShowsAndLoggedOutGoesToLogin() {
        // offered as a share target only while signed in
        val targets = { app.packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType("text/csv"), 0) }
        // Before login no activity accepts a shared CSV.
        assertTrue(targets().isEmpty())
        val out = launch(ImportAccountsActivity::class.java, share())
        // Logged out, the import screen opens login and closes itself.
        val login = followNext()
        assertTrue(login is LoginActivity)
        assertTrue(out.isFinishing)
        passwordTab("imp2")
        // After login, exactly this activity is the share target.
        assertEquals(ImportAccountsActivity::class.java.name, targets().single().activityInfo.name)
        val screen = launch(ImportAccountsActivity::class.java, Intent(app, ImportAccountsActivity::class.java))
        assertTrue(screenText(screen).contains(screen.getString(R.string.import_onboarding_title)))
        // An intent without a stream shows the onboarding and never reaches the import endpoint.
        assertTrue(servers.log.none { it.endsWith("/api/v3/import") })
    }
}
