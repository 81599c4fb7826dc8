/*
 * Drives the data screens end to end under Robolectric: each test logs a user in through the
 * splash deep link, opens the DATA tab, then adds, reveals, hides, copies, edits, encrypts,
 * deletes or searches items, and checks both the screens and the fake server's stored parameters.
 * Screens are not launched on their own. next() reads the activity the app last asked to start,
 * builds it with its own controller and keeps that controller so back() can later resume the
 * screen underneath. Helpers must be called in the order the app opens screens: a form after its
 * button, then a preview after the form closes.
 */
package gardenor.data

import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import gardenor.AppTest
import gardenor.R
import gardenor.ui.data.editor.DataPreview
import gardenor.ui.data.generator.EncryptableTextInput
import gardenor.ui.data.generator.GenerateDataActivity
import gardenor.ui.search.SearchingActivity
import gardenor.ui.splash.SplashActivity
import gardenor.ui.welcome.WelcomeOnBoardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The data manager, the data preview, the data form and data search. */
class DataTest : AppTest() {

    /**
     * Keyed by every activity next() built. back() looks its argument up here, so it only works
     * for screens that came from next().
     */
    private val controllers = HashMap<Activity, ActivityController<*>>()
    /**
     * Typed into forms and searched for in screen text and on the clipboard. The card is the value
     * stored encrypted, so its clear text must be absent while it is hidden.
     */
    private val phone = "+33 6 12 34 56 78"
    private val card = "4970 1000 2000 3000"

    /**
     * Intent targets are compared with this name so the onboarding screen is skipped instead of
     * built.
     */
    private val onboarding = WelcomeOnBoardActivity::class.java.name

    /** Starts the next screen the app asks for, keeping its controller so the test can return to it. */
    private fun next(timeoutMs: Long = 15000): Activity {
        // Each poll takes one intent off the shadow's started queue. An onboarding intent is
        // therefore consumed, and the loop keeps waiting for the next one.
        var intent: Intent? = null
        // Home shows the onboarding again on each return until the user goes through it: passed by here.
        waitFor("next activity", timeoutMs) { intent = shadowOf(app).nextStartedActivity; intent != null && intent!!.component!!.className != onboarding }
        // Class.forName yields Class<*>; the cast lets buildActivity accept it.
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup()
        // The controller is recorded before idle() runs the new screen's pending work.
        return c.get().also { controllers[it] = c; idle() }
    }

    /** The user comes back to [screen] (the screen above it closed). */
    private fun back(screen: Activity) { controllers[screen]!!.pause().resume(); idle() }

    /** Logs in a user with a key store, passes the onboarding and opens the DATA tab. */
    private fun dataTab(sub: String): Activity {
        // The key store code made for sub goes in the deep link's code parameter, which is how the
        // splash screen receives the login.
        launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("digitalid://application.example?code=${withKeyStore(sub)}")))
        // Allows 30 s for Home instead of the default 15 s.
        val home = next(30000)
        // Consumes the onboarding intent so later next() calls do not meet it.
        waitFor("onboarding") { shadowOf(app).nextStartedActivity?.component?.className == onboarding }
        // The tab is found by its accessibility description rather than its position.
        val navbar = home.findViewById<TabLayout>(R.id.navbar)
        val label = home.getString(R.string.a11y_datamanager_tab)
        (0 until navbar.tabCount).map { navbar.getTabAt(it)!! }.first { it.contentDescription == label }.view.performClick()
        // Lets the tab's fragment transaction run before the caller reads the screen.
        idle()
        return home
    }

    /** Fills the form a screen opened; [company] null when the form already names it. */
    private fun fillForm(form: Activity, company: String?, label: String, value: String, encrypt: Boolean) {
        // Skipped when the form already names the company, as the form opened from a preview does.
        company?.let { type(form, R.id.company, it) }
        type(form, R.id.type, label)
        // The encrypt toggle is pressed before the value is typed.
        if (encrypt) form.findViewById<EncryptableTextInput>(R.id.data).button[0].performClick()
        type(form, R.id.data, value)
        click(form, R.id.saveButton)
        // The form finishing marks the save. Whatever screen the app opens next is left for the
        // caller's next().
        waitFor("form closed") { form.isFinishing }
    }

    /** Adds one item from the DATA tab's add button; returns the preview that opens. */
    private fun addFromManager(home: Activity, company: String, label: String, value: String, encrypt: Boolean = false): Activity {
        click(home, R.id.fab)
        // The add button opens the form. After it closes, the app opens a preview, which is
        // returned.
        fillForm(next(), company, label, value, encrypt)
        return next()
    }

    /** Taps the list row that shows [text]. */
    private fun tapRow(screen: Activity, text: String) {
        // Depth-first search that returns the first TextView whose text equals text, or null if
        // none does.
        fun find(v: View): View? = if (v is TextView && v.text == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        // Fails the test if no view on screen shows the text.
        var row = find(screen.window.decorView)!!
        // Climbs to the direct child of the RecyclerView, which is the row that takes the click. A
        // text outside any list climbs past the decor view, and the cast fails there.
        while ((row.parent as View) !is RecyclerView) row = row.parent as View
        row.performClick(); idle()
    }

    /** Taps an entry of the bottom-sheet menu the preview shows. */
    private fun menu(preview: Activity, id: Int) {
        (preview as AppCompatActivity).supportFragmentManager.findFragmentByTag("MODAL")!!.requireView().findViewById<View>(id).performClick()
        // The sheet is a fragment tagged "MODAL" that tapRow opens, so a tap on a row must come
        // first.
        idle()
    }

    /**
     * Presses the positive button of the newest dialog. That dialog must be an AlertDialog, or the
     * cast fails.
     */
    private fun confirm() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }

    /**
     * Reads the server copy: the first parameter with this label, or null when none, which is how
     * deletion is checked.
     */
    private fun stored(sub: String, label: String) = servers.user(sub).parameters.firstOrNull { it["label"].asString == label }

    @Test
    fun j19_addPlainAndEncryptedDataFromManagerAndPreview() {
        val home = dataTab("dana")
        // The empty-state text must show before anything is added.
        waitFor("no data") { screenText(home).contains(home.getString(R.string.parameter_mgr_no_data)) }
        click(home, R.id.fab)
        val form = next()
        assertTrue(form is GenerateDataActivity)
        type(form, R.id.company, "Example Shop")
        type(form, R.id.type, "Phone")
        // With company and label typed but no value, save stays disabled.
        assertFalse("an empty value is refused", form.findViewById<View>(R.id.saveButton).isEnabled)
        // The company is already typed, so it is passed as null.
        fillForm(form, null, "Phone", phone, false)
        val preview = next()
        assertTrue(preview is DataPreview)
        waitFor("phone shown") { screenText(preview).contains(phone) }

        // Adding from the preview opens a form whose company cannot be changed.
        click(preview, R.id.dataPreviewAddNewData)
        val second = next()
        assertFalse("the company is fixed", second.findViewById<View>(R.id.company).isEnabled)
        fillForm(second, null, "Card", card, true)
        // The second form has closed; resuming the preview makes it list the new card.
        back(preview)
        waitFor("card listed") { screenText(preview).contains("Card") }
        // The encrypted card shows the hidden placeholder, never its clear text.
        assertFalse(screenText(preview).contains(card))
        assertTrue(screenText(preview).contains(preview.getString(R.string.password_hidden)))
        // The server keeps the phone as typed, and keeps the card flagged ENCRYPTED with a value
        // that differs from what was typed.
        assertEquals(phone, stored("dana", "Phone")!!["value"].asString)
        assertEquals("ENCRYPTED", stored("dana", "Card")!!["encrypted"].asString)
        assertTrue(stored("dana", "Card")!!["value"].asString != card)

        preview.finish()
        // Closing the preview and resuming Home brings up the company in the list.
        back(home)
        waitFor("company listed") { screenText(home).contains("Example Shop") }
        // The collection status stays hidden here; j17 shows it once the user's data collection is
        // off.
        assertEquals(View.GONE, home.findViewById<View>(R.id.dataCollectionStatusGroup).visibility)
    }

    @Test
    fun j18_previewMenuDecryptsHidesEditsEncryptsAndDeletes() {
        val home = dataTab("eve")
        // The card's preview is closed, so the phone's preview lists both items of the same
        // company.
        addFromManager(home, "Example Mail", "Card", card, encrypt = true).finish()
        back(home)
        val preview = addFromManager(home, "Example Mail", "Phone", phone)
        waitFor("items") { screenText(preview).contains(phone) && screenText(preview).contains("Card") }

        tapRow(preview, "Card")
        // Revealing asks for the master password. A wrong answer must show an error in the prompt
        // and leave the card hidden.
        menu(preview, R.id.dataBtmSheetShowLayout)
        answerPrompt("not the master password")
        // Kept before the next prompt replaces it as the latest dialog.
        val dialog = ShadowDialog.getLatestDialog()
        waitFor("refused", 30000) { dialog.findViewById<TextView>(R.id.error).text.isNotBlank() }
        assertFalse(screenText(preview).contains(card))
        // Answered with the helper's default this time, and the card is shown decrypted.
        answerPrompt()
        waitFor("decrypted", 30000) { screenText(preview).contains(card) }
        tapRow(preview, "Card")
        // Hiding needs no prompt.
        menu(preview, R.id.dataBtmSheetHideLayout)
        assertFalse(screenText(preview).contains(card))
        tapRow(preview, "Card")
        // Copying asks for the password again and puts the decrypted card on the clipboard.
        menu(preview, R.id.dataBtmSheetCopyLayout)
        answerPrompt()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        waitFor("copied", 30000) { clipboard.primaryClip?.getItemAt(0)?.text == card }

        // A plain item opens for editing without a prompt.
        editItem(preview, "Phone", phone, "+33 7 00 00 00 00")
        waitFor("edit shown") { screenText(preview).contains("+33 7 00 00 00 00") }
        tapRow(preview, "Phone")
        // Encrypting from the menu sets the server flag, then hides the value on screen.
        menu(preview, R.id.dataBtmSheetEncryptLayout)
        waitFor("encrypted") { stored("eve", "Phone")!!["encrypted"].asString == "ENCRYPTED" }
        waitFor("phone hidden") { !screenText(preview).contains("+33 7 00 00 00 00") }
        // Editing an encrypted item needs the master password before the form shows the decrypted
        // old value.
        editItem(preview, "Phone", "+33 7 00 00 00 00", "+33 7 11 11 11 11", MASTER_PASSWORD)
        assertEquals("an encrypted item stays encrypted", "ENCRYPTED", stored("eve", "Phone")!!["encrypted"].asString)
        // The edited value is not stored in clear.
        assertFalse(stored("eve", "Phone")!!["value"].asString.contains("11 11"))

        tapRow(preview, "Card")
        // Deleting needs a confirmation, then the password. Afterwards Card is gone from the
        // server and the screen, while Phone remains.
        menu(preview, R.id.dataBtmSheetDeleteLayout)
        confirm()
        answerPrompt()
        waitFor("deleted", 30000) { stored("eve", "Card") == null && !screenText(preview).contains("Card") }
        assertTrue(screenText(preview).contains("Phone"))
    }

    /** Edits an item through the menu: the form shows [old] (after the prompt when [password] is given), saves [new]. */
    private fun editItem(preview: Activity, label: String, old: String, new: String, password: String? = null) {
        tapRow(preview, label)
        menu(preview, R.id.dataBtmSheetEditLayout)
        // The prompt comes only for encrypted items.
        password?.let { answerPrompt(it) }
        // The form opens only after the prompt's check, so 30 s are allowed.
        val form = next(30000)
        assertEquals(old, edit(form.findViewById(R.id.data))!!.text.toString())
        type(form, R.id.data, new)
        click(form, R.id.saveButton)
        waitFor("edited") { form.isFinishing }
        // Resumes the preview so it shows the saved value.
        back(preview)
    }

    @Test
    fun j17_managerDeletesCompanyDataAfterPromptAndShowsCollectionOff() {
        // Turned off before login so Home shows the collection status group.
        servers.user("finn").dataCollectionEnabled = false
        val home = dataTab("finn")
        addFromManager(home, "Example Social", "E-mail", "finn@mail.example").finish()
        back(home)
        waitFor("listed") { screenText(home).contains("Example Social") }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.dataCollectionStatusGroup).visibility)

        tapRow(home, "Example Social")
        // Tapping the company opens its preview. next() consumes it, and the test goes on with
        // Home.
        assertTrue(next() is DataPreview)
        val row = home.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // A long press starts selection mode. Its own toolbar's delete action removes the selected
        // company's data.
        row.performLongClick(); idle()
        home.findViewById<Toolbar>(R.id.toolbarSelection).menu.performIdentifierAction(R.id.menu_delete, 0); idle()
        confirm()
        answerPrompt()
        // Both the server and the screen must be empty of the company, and the delete call must
        // appear in the server log.
        waitFor("deleted", 30000) { servers.user("finn").parameters.isEmpty() && !screenText(home).contains("Example Social") }
        assertTrue(servers.log.contains("POST api.service.example /api/v3/manager/parameter/delete"))
    }

    @Test
    fun j20_searchWithTypeDataFindsTheCompany() {
        val home = dataTab("gus")
        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.menu_search, 0); idle()
        // peek does not consume. Nothing started means search is refused while the list is empty.
        assertNull("no search while the list is empty", shadowOf(app).peekNextStartedActivity())
        addFromManager(home, "Example Shop", "Phone", phone).finish()
        back(home)
        waitFor("listed") { screenText(home).contains("Example Shop") }

        toolbar.menu.performIdentifierAction(R.id.menu_search, 0); idle()
        val search = next()
        assertTrue(search is SearchingActivity)
        // Typing "shop" matches the company name.
        type(search, R.id.searching_mgr_toolbar_search_field, "shop")
        waitFor("found") { screenText(search).contains("Example Shop") }
        // Switching the search type to data makes the screen call the server's company search.
        click(search, R.id.searching_mgr_toolbar_chosen_icon_layout)
        click(search, R.id.searching_mgr_menu_data_item_layout)
        waitFor("searched by data") { servers.log.any { it.endsWith("/api/v3/manager/parameter/company/search") } }
        waitFor("found by data") { screenText(search).contains("Example Shop") }
        // "mail" matches neither the company nor its stored phone.
        type(search, R.id.searching_mgr_toolbar_search_field, "mail")
        waitFor("not found") { !screenText(search).contains("Example Shop") }
    }
}
