/*
 * Drives the password manager end to end under Robolectric against the test servers.
 * PasswordAppTest logs a user in through the splash deep link, builds Home from the intent the
 * splash started and keeps its controller in home, so every later helper and test acts on that
 * same Home. homeController or passwordTab must run first, since backHome, rows, listRows and
 * addAccount read home. PasswordTest then checks adding, revealing, editing and refusing a
 * duplicate account, the generator, the empty-password refusal, the timed clipboard clearing, and
 * the list's order, search and deletion, each against what the fake server records for the user.
 */
package gardenor.password

import android.content.Intent
import android.net.Uri
import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.widget.CheckBox
import android.widget.TextView
import gardenor.ui.common.AwfulGenerateButton
import org.robolectric.util.ReflectionHelpers
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import gardenor.AppTest
import gardenor.R
import gardenor.ui.home.HomeActivity
import gardenor.widget.CompositeBadgeView
import gardenor.api.model.data.PasswordStrength
import gardenor.ui.password_generator.strengthLabel
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.ui.password.editor.PasswordTextInput
import gardenor.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Helpers of the password tests: Home kept as a controller, so it can go to the background and back. */
abstract class PasswordAppTest : AppTest() {
    /**
     * Set by homeController and passwordTab; it is lateinit, so a helper that reads it before
     * either has run throws.
     */
    lateinit var home: ActivityController<HomeActivity>

    /** Logs in [sub] with a key store (the sign-in screen ended as the system ends it); Home kept in [home], the onboarding dropped. */
    fun homeController(sub: String): ActivityController<HomeActivity> {
        // The splash gets a VIEW deep link whose code parameter is what withKeyStore returns for
        // sub; setup takes it through create, start and resume.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("digitalid://application.example?code=${withKeyStore(sub)}"))).setup()
        var next: Intent? = null
        // Polls for up to 30 seconds until the splash has started its next activity, and keeps
        // that intent in next.
        waitFor("home", 30000) { next = shadowOf(app).nextStartedActivity; next != null }
        splash.pause().stop().destroy() // it finished itself; the system ends it
        // Home is built from the exact intent the splash produced, so any extras it carries reach
        // Home as in a real launch.
        home = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        shadowOf(app).clearNextStartedActivities() // the one-time onboarding
        return home
    }

    /** Logs in [sub] with a key store and opens the PASSWORD tab. */
    fun passwordTab(sub: String): HomeActivity {
        // Unlike homeController, the splash here is only launched and not kept as a controller, so
        // it is never taken through stop and destroy.
        launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("digitalid://application.example?code=${withKeyStore(sub)}")))
        var next: Intent? = null
        waitFor("home", 30000) { next = shadowOf(app).nextStartedActivity; next != null }
        home = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        shadowOf(app).clearNextStartedActivities() // the one-time onboarding
        // Tab index 1 is the PASSWORD tab; the !! fails the test if the navbar has fewer tabs.
        home.get().findViewById<TabLayout>(R.id.navbar).getTabAt(1)!!.select()
        idle()
        return home.get()
    }

    /** Home comes back to the front (its list reloads). */
    fun backHome(): HomeActivity { home.pause().stop().restart().start().resume(); idle(); return home.get() }

    /**
     * Home's visible texts minus the search field's and the title's labels, which leaves the rows'
     * company and user texts in screen order, so indexOf compares their positions.
     */
    fun rows(): List<String> = screenText(home.get()).filter { it != "Search" && it != "Passwords" }

    /**
     * Only rows currently attached are its children, which the badge check walks.
     */
    fun listRows(): RecyclerView = home.get().findViewById(R.id.recyclerView)

    /** Clicks [button] until the master-password prompt shows (the editor binds the saved account first). */
    fun promptFrom(button: () -> View) {
        // Time of the last click; starting at 0 makes the first pass click at once.
        var clicked = 0L
        waitFor("prompt") {
            // A prompt counts as shown only if the latest dialog is showing and has an edit field,
            // which tells it apart from other dialogs such as the duplicate answer.
            val shown = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(android.R.id.edit) != null } == true
            // Clicks at most once a second, so a click the editor drops while it is still binding
            // is retried without flooding it.
            if (!shown && System.currentTimeMillis() - clicked > 1000) {
                clicked = System.currentTimeMillis()
                // button is a function, so the view is looked up again on each click.
                button().performClick()
            }
            shown
        }
    }

    /** Opens the editor with the FAB, fills it and saves. */
    fun addAccount(company: String, user: String, password: String): AccountPreviewActivity {
        // The FAB starts the editor, which followNext returns as the next started activity.
        click(home.get(), R.id.fab)
        val editor = followNext() as AccountPreviewActivity
        type(editor, R.id.pwManagerCompanyName, company)
        type(editor, R.id.pwManagerUserId, user)
        type(editor, R.id.pwManagerPassword, password)
        // Saving is asynchronous: callers wait on the server's account list, not on this return.
        click(editor, R.id.pwManagerSaveButton)
        return editor
    }
}

class PasswordTest : PasswordAppTest() {

    @Test
    fun accountIsAddedRevealedAfterThePromptEditedAndDuplicateRefused() {
        passwordTab("pw1")
        val user = servers.user("pw1")
        val editor = addAccount("Example Shop", "ann", "Tulip-42-garden")
        // Waits until the fake server holds one account for this user.
        waitFor("saved") { user.accounts.size == 1 }
        // The stored password differs from the typed one, so it reached the server encoded.
        assertNotEquals("Tulip-42-garden", user.accounts[0]["password"].asString)
        // the reveal button asks for the master password once the saved account is bound
        promptFrom { editor.findViewById<PasswordTextInput>(R.id.pwManagerPassword).button[0] }
        // Once the prompt is answered, the decrypted password appears in the editor.
        answerPrompt()
        waitFor("decrypted") { screenText(editor).contains("Tulip-42-garden") }

        // Edit mode lets the user id change; a finished save hides the save button again, which
        // the wait below uses as the end of the update.
        click(editor, R.id.pwManagerEditButton)
        type(editor, R.id.pwManagerUserId, "ann.lee")
        click(editor, R.id.pwManagerSaveButton)
        waitFor("updated") { user.accounts[0]["username"].asString == "ann.lee" && !editor.findViewById<View>(R.id.pwManagerSaveButton).isShown }
        assertTrue(screenText(editor).contains("ann.lee"))
        editor.finish()

        // Same company and the now edited user name, so the server already has a matching account.
        val again = addAccount("Example Shop", "ann.lee", "Other-99-pass")
        // The duplicate answer is a dialog with a description view, which tells it apart from the
        // prompt with its edit field.
        waitFor("duplicate answer") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.description) != null } == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(dialog.findViewById<TextView>(R.id.description).text.contains("Example Shop"))  // the company's name
        dialog.findViewById<View>(R.id.buttonPositive).performClick()
        idle()
        // Still one account after the positive button, so the second entry was not stored.
        assertEquals(1, user.accounts.size)
        assertTrue(screenText(again).contains("ann.lee"))
    }

    @Test
    fun generatorFillsTheEditorWithTheChosenClasses() {
        passwordTab("gen1")
        click(home.get(), R.id.fab)
        val editor = followNext() as AccountPreviewActivity
        val input = editor.findViewById<PasswordTextInput>(R.id.pwManagerPassword)
        (0 until input.childCount).map { input.getChildAt(it) }.first { it is AwfulGenerateButton }.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // Unchecking symbols and numbers leaves letters only; the regex below then expects exactly
        // 16 of them.
        dialog.findViewById<CheckBox>(R.id.pwdGeneratorSymbols).isChecked = false
        dialog.findViewById<CheckBox>(R.id.pwdGeneratorNumbers).isChecked = false
        // edit returns the text field of the generator's input; the !! fails if there is none.
        val generated = edit(dialog.findViewById(R.id.pwdGeneratorInput))!!.text.toString()
        assertTrue(generated, generated.matches(Regex("[A-Za-z]{16}")))
        // The label shown for the generated password is kept to compare with the score the server
        // receives.
        val strength = dialog.findViewById<TextView>(R.id.pwdGeneratorStrengthValue).text.toString()
        dialog.findViewById<View>(R.id.pwdGeneratorButton).performClick()
        idle()
        type(editor, R.id.pwManagerCompanyName, "Example Mail")
        click(editor, R.id.pwManagerSaveButton)
        val user = servers.user("gen1")
        waitFor("saved") { user.accounts.size == 1 }
        // The stored passwordScore, turned back into a label by strengthLabel, must equal the
        // dialog's label, so the editor sent the score that belongs to the generated password.
        assertEquals(PasswordStrength.valueOf(user.accounts[0]["passwordScore"].asString).strengthLabel(editor), strength)
    }

    @Test
    fun emptyPasswordIsRefused() {
        passwordTab("pw3")
        // With an empty password the save is refused with the empty-password message; typing one
        // then lets the same editor save.
        val editor = addAccount("Example Shop", "ann", "")
        assertTrue(screenText(editor).contains(editor.getString(R.string.account_preview_empty_password)))
        type(editor, R.id.pwManagerPassword, "Tulip-42-garden")
        click(editor, R.id.pwManagerSaveButton)
        waitFor("saved") { servers.user("pw3").accounts.size == 1 }
    }

    @Test
    fun secureCopyIsClearedWhenItsAlarmFires() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28) // the alarm exists below API 29
        try {
            // The steps run inside try so the SDK level is put back in finally even when an
            // assertion fails.
            passwordTab("clip1")
            val editor = addAccount("Example Shop", "ann", "Tulip-42-garden")
            waitFor("saved") { servers.user("clip1").accounts.size == 1 }
            // The input's button at index 1 is the copy action; like the reveal at index 0, it
            // asks for the master password first.
            promptFrom { editor.findViewById<PasswordTextInput>(R.id.pwManagerPassword).button[1] }
            answerPrompt()
            val clipboard = app.getSystemService(ClipboardManager::class.java)
            // The clipboard holds the decrypted password once the prompt is answered.
            waitFor("copied") { clipboard.primaryClip?.getItemAt(0)?.text == "Tulip-42-garden" }
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
            // single fails if no alarm, or more than one, has a PendingIntent aimed at a class
            // ending in AlarmReceiver.
            val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component!!.className.endsWith("AlarmReceiver") }
            // The alarm must be due 50 to 60 seconds from now; a trigger at now + 55000 ms passes,
            // one at now + 61000 ms fails.
            assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 50_000..60_000)
            // fireAlarm delivers the PendingIntent at once, so the test does not wait out the
            // delay.
            alarms.fireAlarm(alarm)
            idle()
            // A null clip or null text also counts as empty, through the ?: "".
            assertEquals("", clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: "")
        } finally {
            // SDK_INT is a static field, so it is set to 35 here for the tests that run after this
            // one in the same JVM.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun managerListsByCompanySearchesAndDeletesASelectionAfterThePrompt() {
        // Permission is granted before login, while the service stays unconnected until
        // connectAccessibilityService further down.
        permitAccessibilityService()
        passwordTab("mgr1")
        waitFor("repair banner") { home.get().current()!!.requireView().findViewById<View>(R.id.asAlertLayout)?.isShown == true }
        // Each editor is finished once the server has the account, so Home is on top again for the
        // next add.
        addAccount("Example Shop", "ann", "Tulip-42-garden").also { waitFor("saved") { servers.user("mgr1").accounts.size == 1 } }.finish()
        addAccount("Example Mail", "bob", "Orchid-7-meadow").also { waitFor("saved") { servers.user("mgr1").accounts.size == 2 } }.finish()
        backHome()
        waitFor("list") { rows().containsAll(listOf("Example Shop", "ann", "Example Mail", "bob")) }
        // The default order is by company name, so Example Mail's user bob sits above Example
        // Shop's ann.
        assertTrue(rows().indexOf("bob") < rows().indexOf("ann"))  // by company: Mail before Shop
        // each company badge shows the icon that the icon server serves
        waitFor("icons") {
            // mapNotNull skips list children that have no badge view.
            val badges = (0 until listRows().childCount).mapNotNull { listRows().getChildAt(it).findViewById<CompositeBadgeView>(R.id.home_company_icon) }
            // Passes only when exactly two badges exist and each has a background set and no icon.
            badges.size == 2 && badges.all { it.badge.icon == null && it.badge.background != null }
        }
        // once the service is connected, the banner is gone when the list comes back
        val service = connectAccessibilityService()
        // Returning to Home makes it read the service state again.
        backHome()
        assertFalse(home.get().current()!!.requireView().findViewById<View>(R.id.asAlertLayout).isShown)
        // Ends the service so it does not stay connected for later tests.
        service.destroy()

        // the sort sheet: by username, ann (Example Shop) comes first
        home.get().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_sort, 0)
        waitFor("sort sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The sort choices are rows of the sheet's list; the row whose text1 equals sort item 2 is
        // clicked.
        val sorts = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<RecyclerView>(R.id.list)
        (0 until sorts.childCount).map { sorts.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.text1).text.toString() == home.get().getString(R.string.passwordmanager_sort_item2) }.performClick()
        // ann must now come before bob; the range check also fails when ann is missing, since
        // indexOf then gives -1.
        waitFor("sorted") { rows().indexOf("ann") in 0 until rows().indexOf("bob") }

        home.get().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_search, 0)
        // Search opens as its own activity.
        val search = followNext()
        type(search, R.id.searching_mgr_toolbar_search_field, "Mail")
        waitFor("found") { screenText(search).contains("Example Mail") && !screenText(search).contains("Example Shop") }
        // The first hit, Example Mail, opens its editor.
        search.findViewById<RecyclerView>(R.id.searching_mgr_result_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = followNext()
        assertTrue(opened is AccountPreviewActivity && screenText(opened).contains("bob"))

        (0..1).forEach { listRows().findViewHolderForAdapterPosition(it)!!.itemView.performLongClick() }
        idle()
        home.get().findViewById<Toolbar>(R.id.toolbarSelection).menu.performIdentifierAction(R.id.menu_delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        answerPrompt()
        // Both the server's list and Home's rows must be free of the deleted accounts.
        waitFor("deleted") { servers.user("mgr1").accounts.isEmpty() && rows().none { it == "Example Shop" } }
    }
}
