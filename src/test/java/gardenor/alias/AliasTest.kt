/*
 * Drives the alias manager end to end against the test servers. Each test signs a user in through
 * a deep link to the splash screen, opens the third navigation tab and creates aliases in the
 * editor. It then checks list order, the preview's switches, clipboard copy, company edits,
 * deletion, sorting, the linked-account warning and search. Activities are built by hand from the
 * intents the app asked for, so next() must follow every action that opens a screen, in the order
 * the app starts them. The Home controller is kept so back() can pause and resume it. Server data
 * in servers is read and changed directly, both to set up cases and to check results.
 */
package gardenor.alias

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import gardenor.AppTest
import gardenor.R
import gardenor.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class AliasTest : AppTest() {

    /** Starts the next activity the app asked for, keeping its controller (to resume the screen below later). */
    private fun next(): ActivityController<Activity> {
        // Robolectric's nextStartedActivity removes the intent it returns, so each started
        // activity is built only once.
        var i: Intent? = null
        waitFor("next activity", 30000) { i = shadowOf(app).nextStartedActivity; i != null }
        // The class comes from the intent's component name, hence the unchecked cast. setup()
        // takes the activity through create, start and resume, so its views exist before the test
        // touches them.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(i!!.component!!.className) as Class<Activity>, i).setup()
    }

    /** Signs in, closes the onboarding and opens the ALIAS tab; returns Home. */
    private fun aliasTab(sub: String): ActivityController<Activity> {
        // The code from withKeyStore(sub) rides in the deep link's code query parameter, and the
        // splash screen signs in from that link.
        launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("digitalid://application.example?code=${withKeyStore(sub)}")))
        val home = next()
        // The first activity started is Home; the second, the onboarding screen, is finished at
        // once so Home is on top again.
        next().get().finish()
        // Index 2 is the third tab. Clicking the tab's own view runs the same selection path a tap
        // would.
        home.get().findViewById<TabLayout>(R.id.navbar).getTabAt(2)!!.view.performClick()
        waitFor("alias manager") { screenText(home.get()).contains("Aliases") }
        return home
    }

    /** FAB -> editor -> save; closes the preview the app opens and returns the new address. */
    private fun create(home: Activity, company: String, site: String): String {
        // Editor and preview are separate activities, each taken from next() in the order the app
        // starts them.
        click(home, R.id.fab)
        val editor = next().get()
        type(editor, R.id.companyInput, company)
        type(editor, R.id.websiteInput, site)
        click(editor, R.id.saveButton)
        val preview = next().get()
        // The generated address is read from the preview before iconClose is clicked, because the
        // preview is where the test first sees it.
        val email = preview.findViewById<TextView>(R.id.email).text.toString()
        click(preview, R.id.iconClose)
        return email
    }

    /** Back on Home: the system resumes it and the manager reloads. */
    private fun back(home: ActivityController<Activity>, until: (List<String>) -> Boolean) {
        // Pausing then resuming the kept controller replays what the system runs when the screen
        // above Home closes. The wait then polls the screen text until until() holds, for example
        // until both new addresses are listed.
        home.pause().resume()
        waitFor("manager list") { until(screenText(home.get())) }
    }

    /**
     * Pre-order, depth-first walk: the view itself, then each child's subtree in index order. A
     * view that is not a group yields only itself.
     */
    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

    /** The row of list [id] that shows [text]. */
    private fun row(root: View, id: Int, text: String): View {
        // Only children currently attached to the RecyclerView are searched, so the wanted row
        // must be laid out on screen.
        val rv = root.findViewById<RecyclerView>(id)
        // first() throws NoSuchElementException when no row holds a TextView whose text equals
        // [text].
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { r -> views(r).any { it is TextView && it.text == text } }
    }

    private fun menu(home: Activity, toolbar: Int, item: Int) {
        // performIdentifierAction runs the menu item's action as a tap would.
        home.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
        // The condition is already true, so this call is made only for what waitFor does on a
        // pass, not to wait for a state.
        waitFor { true }
    }

    private fun dialog(after: Dialog?): Dialog {
        // getLatestDialog keeps returning the last dialog shown. Passing the previous dialog as
        // after skips it until a newer one is showing, while null accepts any showing dialog.
        waitFor("dialog") { ShadowDialog.getLatestDialog().let { it != null && it != after && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * A Dialog has no activity of its own, so its texts are collected from its window's decor
     * view, visible TextViews only, in tree order.
     */
    private fun text(d: Dialog) = views(d.window!!.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    /**
     * Addresses of [sub]'s aliases in the order the server holds them, used to check that
     * deletions did or did not reach the server.
     */
    private fun stored(sub: String) = servers.user(sub).aliases.map { it["email"].asString }

    @Test
    fun editorCreatesAliasesThatTheManagerListsByCompany() {
        val home = aliasTab("eve")
        val shop = create(home.get(), "Example Shop", "https://shop.example/login")
        val mail = create(home.get(), "Example Mail", "https://mail.example")
        // Waits for the reload to list both new addresses before reading the screen.
        back(home) { shop in it && mail in it }
        val t = screenText(home.get())
        // sorted by company: Mail before Shop, each address under its company
        assertEquals(t.indexOf("Example Mail") + 1, t.indexOf(mail))
        assertEquals(t.indexOf("Example Shop") + 1, t.indexOf(shop))
        assertTrue(t.indexOf(mail) < t.indexOf(shop))
        // The server keeps creation order, Shop then Mail, so the Mail-first order on screen comes
        // from the manager's sorting.
        assertEquals(listOf("Example Shop", "Example Mail"), servers.user("eve").aliases.map { it["companyName"].asString })
    }

    @Test
    fun previewSwitchesAliasAndSenderCopiesAndChangesCompany() {
        val home = aliasTab("pat")
        val shop = create(home.get(), "Example Shop", "https://shop.example")
        servers.receiveMail("pat", shop, "news@shop.example")
        back(home) { shop in it }
        row(home.get().window.decorView, R.id.recyclerView, shop).performClick()
        val p = next().get()
        assertTrue(screenText(p).containsAll(listOf("Example Shop", shop, "1 email received", "news@shop.example", "Allowing all senders")))
        // A live reference into the server's data, so later reads of blocked and count see the
        // server's updates.
        val alias = servers.user("pat").aliases[0]
        click(p, R.id.aliasToggle)
        waitFor("alias off") { alias["blocked"].asBoolean }
        assertTrue(screenText(p).contains("Blocking all senders"))
        // With the alias blocked, a new mail must leave its count at 1.
        servers.receiveMail("pat", shop, "news@shop.example")
        assertEquals(1, alias["count"].asInt)
        click(p, R.id.aliasToggle)
        waitFor("alias on") { !alias["blocked"].asBoolean && screenText(p).contains("Allowing all senders") }  // the sender switch shows it too
        // The sender's own state control sits inside that sender's row in the preview's list.
        row(p.window.decorView, R.id.recyclerView, "news@shop.example").findViewById<View>(R.id.aliasPreviewSenderState).performClick()
        val sender = alias["senders"].asJsonArray[0].asJsonObject
        waitFor("sender off") { sender["blocked"].asBoolean }
        assertTrue(screenText(p).contains("Blocking 1 sender"))
        // With the sender blocked, a new mail from it must leave the sender's count at 1.
        servers.receiveMail("pat", shop, "news@shop.example")
        assertEquals(1, sender["count"].asInt)

        // Tapping the address container copies the alias; the first item of the primary clip must
        // equal it.
        click(p, R.id.aliasContainer)
        assertEquals(shop, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        click(p, R.id.editButton)
        val editor = next()
        assertTrue(screenText(editor.get()).containsAll(listOf("Edit alias", "Example Shop")))
        type(editor.get(), R.id.companyInput, "Example Social")
        click(editor.get(), R.id.saveButton)
        // Editor and preview are separately built controllers. Once the editor is finishing, its
        // RESULT_OK is handed to the preview by hand with the editor's intent, and the preview
        // then shows the new company.
        waitFor("editor closes") { editor.get().isFinishing }
        shadowOf(p).receiveResult(editor.intent, Activity.RESULT_OK, null)
        waitFor("new company shown") { screenText(p).contains("Example Social") }
        assertEquals("Example Social", alias["companyName"].asString)

        click(p, R.id.deleteButton)
        // No dialog was shown earlier in this test, so any showing dialog is the delete
        // confirmation.
        val confirm = dialog(null) as AlertDialog
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick()
        // After confirming, the master password prompt is answered before the deletion goes ahead.
        answerPrompt()
        // Passes only once the server holds no alias and the preview is finishing. The longer
        // limit covers the prompt and the request.
        waitFor("deleted", 30000) { stored("pat").isEmpty() && p.isFinishing }
    }

    @Test
    fun aFailedAliasSwitchIsUndone() {
        val home = aliasTab("fay")
        val shop = create(home.get(), "Example Shop", "https://shop.example")
        back(home) { shop in it }
        row(home.get().window.decorView, R.id.recyclerView, shop).performClick()
        val p = next().get()
        servers.user("fay").aliases.clear() // gone on the server meanwhile: the switch request fails
        click(p, R.id.aliasToggle)
        // Waiting for the status request in the server log first stops the next check from passing
        // before the request was even sent.
        waitFor("request failed") { servers.log.contains("PUT api.service.example /api/v3/email/alias/status") }
        // The click unchecked the toggle. Seeing it checked again shows the app reverted it after
        // the failed request.
        waitFor("switch back on") { p.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.aliasToggle).isChecked }
        assertTrue(screenText(p).contains("Allowing all senders"))
    }

    @Test
    fun sortByEmailsAndDeletionWarnsAboutLinkedAccounts() {
        val home = aliasTab("lin")
        val shop = create(home.get(), "Example Shop", "https://shop.example")
        val mail = create(home.get(), "Example Mail", "https://mail.example")
        servers.receiveMail("lin", shop, "news@shop.example")
        // an account whose username is the mail alias (stored as the account server keeps accounts)
        val account = servers.obj("id" to 1, "username" to mail, "passwordScore" to "STRONG")
        // aliases[1] is the Mail alias, because the server keeps creation order. Copying its
        // company fields ties the account to the same company as that alias.
        servers.user("lin").aliases[1].entrySet().filter { it.key.startsWith("company") }.forEach { account.add(it.key, it.value) }
        servers.user("lin").accounts.add(account)
        back(home) { shop in it && mail in it }
        val root = home.get().window.decorView

        // sort by emails received: the shop alias (1 email) comes first
        menu(home.get(), R.id.toolbar, R.id.menu_sort)
        // No dialog was shown before in this test, so null picks up the sort dialog.
        val sort = dialog(null)
        row(sort.window!!.decorView, R.id.list, "Emails received").performClick()
        // indexOf(shop) in 0 until indexOf(mail) needs the shop address both present and strictly
        // before the mail address. A missing shop gives -1, which fails.
        waitFor("sorted") { screenText(home.get()).let { it.indexOf(shop) in 0 until it.indexOf(mail) } }

        // the alias used as an account's username: the linked-account warning, kept on "Keep"
        row(root, R.id.recyclerView, mail).performLongClick()
        menu(home.get(), R.id.toolbarSelection, R.id.menu_delete)
        // The sort dialog is still the latest known one, so it is passed to wait for a newer
        // dialog.
        val linked = dialog(sort)
        assertTrue(text(linked).contains("An account uses this alias"))
        linked.findViewById<View>(R.id.buttonCancel).performClick()
        // Both aliases are still on the server in creation order, so the cancel button kept the
        // alias.
        assertEquals(listOf(shop, mail), stored("lin"))
    }

    @Test
    fun searchFindsAliasesByCompanyOrAddressButNotTheUsersOwn() {
        val home = aliasTab("sam")
        val shop = create(home.get(), "Example Shop", "https://shop.example")
        val mail = create(home.get(), "Example Mail", "https://mail.example")
        // the user's own address, listed by the server as primary
        servers.user("sam").aliases.add(servers.user("sam").aliases[0].deepCopy().apply {
            addProperty("id", 9); addProperty("email", "sam@mail.example"); addProperty("isPrimary", true) })
        back(home) { shop in it && mail in it }
        // The manager must leave the primary address out of its list.
        assertFalse(screenText(home.get()).contains("sam@mail.example"))

        menu(home.get(), R.id.toolbar, R.id.menu_search)
        val s = next().get()
        type(s, R.id.searching_mgr_toolbar_search_field, "shop")
        waitFor("company results") { screenText(s).contains(shop) }
        assertFalse(screenText(s).contains(mail) || screenText(s).contains("sam@mail.example"))

        // After these two taps, the query examplemail must match the Mail alias's address and not
        // the Shop alias. This shows the search now runs on addresses instead of company names.
        click(s, R.id.searching_mgr_toolbar_chosen_icon_layout)
        click(s, R.id.searching_mgr_menu_data_item_layout)
        type(s, R.id.searching_mgr_toolbar_search_field, "examplemail")
        waitFor("address results") { screenText(s).contains(mail) && !screenText(s).contains(shop) }
    }
}
