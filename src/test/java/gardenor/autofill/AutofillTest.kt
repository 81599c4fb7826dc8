/*
 * Exercises the autofill path under Robolectric. LoginScreen builds the accessibility nodes and
 * events of another app's login page, and a hand-built accessibility service is fed those events.
 * The overlays it adds are read back from the shadow window manager.
 * OverlayPermissionWindowManager makes overlay windows fail without the overlay permission, so
 * tests set ShadowSettings.setCanDrawOverlays before showing a screen. AutofillBase signs users
 * in, seeds encrypted accounts, installs the other app and offers wait, swipe and prompt helpers.
 * AutofillTest combines these helpers to check classification, filling, deletion, editing,
 * duplicates, save offers, notifications and the debug panel.
 */
package gardenor.autofill

import android.content.Context
import android.os.Looper
import android.text.InputType
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.EditText
import android.widget.TextView
import android.app.NotificationManager
import android.provider.Settings
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import gardenor.AppTest
import gardenor.service.accessibility.debug.AccessibilityDebugPanelView
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.ui.settings.SettingsActivity
import gardenor.ui.settings.SwitchSettingsView
import gardenor.ui.widget.WidgetReminderView
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import gardenor.R
import gardenor.api.model.UnsecureMessage
import gardenor.security.MessageEncoder
import gardenor.ui.widget.WidgetListItemView
import gardenor.ui.widget.WidgetView
import gardenor.ui.widget.WidgetAccountEditorView
import java.time.Duration
import org.robolectric.shadows.ShadowSettings
import gardenor.di.Scopes
import gardenor.ml.MLClassifier
import gardenor.ml.MLClassifier.Kind
import gardenor.ml.classifyField
import gardenor.service.accessibility.GardenorAccessibilityService
import gardenor.settings.GlobalSettings
import gardenor.ui.widget.SmartIconView
import gardenor.utils.collectTokens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import gardenor.settings.UserSettings
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Package reported by every node and event of the fake screen, and the package installShop
 * installs.
 */
const val SHOP = "com.example.shop"

/** A login screen of another app, as the system hands its nodes to an accessibility service. */
class LoginScreen {
    /**
     * The window id 7 must equal the id event() sets, so events and nodes point at the same
     * window.
     */
    val appWindow: AccessibilityWindowInfo = AccessibilityWindowInfo.obtain().also {
        shadowOf(it).setType(AccessibilityWindowInfo.TYPE_APPLICATION); shadowOf(it).setActive(true); shadowOf(it).setId(7)
    }
    /**
     * Each node gets SHOP, visibility and appWindow. setup runs before the node is attached to its
     * parent, and a null parent leaves it a root.
     */
    fun node(cls: String, parent: AccessibilityNodeInfo?, setup: AccessibilityNodeInfo.() -> Unit = {}) =
        AccessibilityNodeInfo.obtain().apply {
            packageName = SHOP; className = cls; isVisibleToUser = true
            shadowOf(this).setAccessibilityWindowInfo(appWindow); setup(); parent?.let { shadowOf(it).addChild(this) }
        }
    val root = node("android.widget.FrameLayout", null)
    val username = node("android.widget.EditText", root) { isEditable = true; isFocusable = true; hintText = "Username"; viewIdResourceName = "$SHOP:id/login" }
    val password = node("android.widget.EditText", root) {
        isEditable = true; isFocusable = true; isPassword = true; hintText = "Password"
        // The password field is marked both by isPassword and by a password input type.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
    /** What the app typed into the fields (ACTION_SET_TEXT), by field. */
    val typed = mutableMapOf<String, String?>()
    /**
     * The only clickable node here; its text is the input for the sign-in classification and the
     * sign-in click.
     */
    val signIn = node("android.widget.Button", root) { text = "Sign in"; isClickable = true }

    /**
     * Only the two text fields get a listener. Every action reports handled, but only
     * ACTION_SET_TEXT is recorded, under the field's name, or null when the text argument is
     * missing.
     */
    init {
        mapOf("username" to username, "password" to password).forEach { (name, n) ->
            shadowOf(n).setOnPerformActionListener { action, args ->
                if (action == AccessibilityNodeInfo.ACTION_SET_TEXT)
                    typed[name] = args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)?.toString()
                true
            }
        }
    }

    /**
     * Every event carries SHOP, a LoginActivity class name, full-screen set and window id 7, with
     * the given node as its source.
     */
    fun event(type: Int, source: AccessibilityNodeInfo): AccessibilityEvent = AccessibilityEvent.obtain(type).apply {
        packageName = SHOP; className = "$SHOP.LoginActivity"; isFullScreen = true
        shadowOf(this).setWindowId(7); shadowOf(this).setSourceNode(source)
    }
}

/** The system refuses overlay windows to apps without the overlay permission; Robolectric's window manager does not. */
@Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
class OverlayPermissionWindowManager : ShadowWindowManagerImpl() {
    /**
     * Only TYPE_APPLICATION_OVERLAY windows are checked. Other types, and overlays once
     * canDrawOverlays is true, go on to Robolectric's addView, which records the view.
     */
    @Implementation
    override fun addView(view: View, params: ViewGroup.LayoutParams) {
        val type = (params as WindowManager.LayoutParams).type
        if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && !Settings.canDrawOverlays(view.context))
            // Throwing BadTokenException matches what Android does when the permission is missing,
            // so the app takes its no-permission path.
            throw WindowManager.BadTokenException("Unable to add window -- permission denied for window type $type")
        super.addView(view, params)
    }
}

/**
 * Registers the overlay-permission shadow for every test class built on this base.
 */
@Config(shadows = [OverlayPermissionWindowManager::class])
open class AutofillBase : AppTest() {
    val koin get() = GlobalContext.get().koin
    /**
     * currentSession!! throws when no one is signed in, so this is usable only after login.
     */
    val session get() = koin.getOrCreateScope(koin.get<GlobalSettings>().currentSession!!, Scopes.sessionQualifier)
    val windowManager get() = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Every view added through the window manager, which is where the app's overlays land.
     */
    fun overlays(): List<View> = (Shadow.extract(windowManager) as ShadowWindowManagerImpl).views
    inline fun <reified T : View> overlay(): T? = overlays().filterIsInstance<T>().firstOrNull()

    /** Like waitFor, but lets the main looper's clock run (frames, animations, layout). */
    fun <T> await(what: String, get: () -> T?): T {
        // Unlike waitFor, each pass advances the main looper's clock by 50 ms so delayed work
        // runs, then tries get(). A non-null value ends the wait, and after 20 s of wall time it
        // fails. The sleep leaves background threads time between passes.
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** An account of Example Shop on the server, its password encrypted by the app's own encoder. */
    fun seedAccount(sub: String, username: String, password: String) {
        // Uses the session's MessageEncoder, so the stored value is in the form the app's own
        // encoder produces.
        val secure = session.get<MessageEncoder>().encode(UnsecureMessage(password))
        // first() throws if the server's companies have no Example Shop.
        val c = servers.companies.first { it["companyName"].asString == "Example Shop" }
        // Ids rise with the account count: the first seeded account gets 900, the second 901.
        servers.user(sub).accounts.add(servers.obj("id" to 900L + servers.user(sub).accounts.size, "username" to username,
            "password" to secure.toString(), "encryption" to secure.scheme.toString(), "passwordScore" to "GOOD",
            "isGenerated" to false, "creationDate" to 1L, "updateDate" to 1L, "retrieveCount" to 0, "company" to c["id"].asLong,
            "companyName" to "Example Shop", "readonlyCompanyName" to "Example Shop", "companyHost" to c["companyHost"].asString,
            "companyUrl" to c["url"].asString))
    }

    /** Signs [sub] in with [accounts] (username to password) of Example Shop and opens the widget from the smart icon on [screen]. */
    fun openWidget(sub: String, vararg accounts: Pair<String, String>, screen: LoginScreen = LoginScreen()): WidgetView {
        // Order matters. The session must exist before seedAccount can encode, the app must be
        // installed and overlays allowed before the service sees the screen, and the icon must be
        // tapped before the widget exists.
        login(withKeyStore(sub))
        accounts.forEach { (username, password) -> seedAccount(sub, username, password) }
        installShop()
        ShadowSettings.setCanDrawOverlays(true)
        showLoginScreen(screen)
        await("smart icon") { overlay<SmartIconView>() }.performClick()
        return await("widget") { overlay<WidgetView>() }
    }

    /** The other app, installed on the device. */
    fun installShop() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = SHOP
        // Labelled Example Shop, the company name seedAccount gives the accounts.
        applicationInfo = ApplicationInfo().apply { packageName = SHOP; nonLocalizedLabel = "Example Shop" }
    })

    /**
     * A shown TextView whose whole text equals [text], or null, which keeps await polling.
     */
    fun text(root: View, text: String) = find(root) { it is TextView && it.isShown && it.text.toString() == text }

    /** Types the master password into the prompt shown inside [root] and confirms it. */
    fun answerPrompt(root: View) {
        // Waits until the prompt's android.R.id.edit view is shown, then types into the first
        // EditText inside it; the cast fails if there is none.
        val edit = await("master password prompt") { root.findViewById<View>(android.R.id.edit)?.takeIf { it.isShown } }
        (find(edit) { it is EditText } as EditText).setText(MASTER_PASSWORD)
        root.findViewById<View>(R.id.buttonPositive).performClick()
    }

    /** The service as the system creates it once the user enabled it, given the screen's first events. */
    fun showLoginScreen(screen: LoginScreen = LoginScreen()): GardenorAccessibilityService {
        // create() runs only onCreate; no system binding takes place.
        val service = Robolectric.buildService(GardenorAccessibilityService::class.java).create().get()
        // A window-state change on the root comes before the focus on the username. The last test
        // shows a focus event alone yields no icon.
        service.onAccessibilityEvent(screen.event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, screen.root))
        service.onAccessibilityEvent(screen.event(AccessibilityEvent.TYPE_VIEW_FOCUSED, screen.username))
        return service
    }

    /** Dispatches [event] as the system does, then lets the debounced screen detection run. */
    fun GardenorAccessibilityService.send(event: AccessibilityEvent) {
        // The fixed 400 ms sleep gives the service's debounced detection time to fire. Advancing
        // the looper 50 ms then runs what it posted.
        onAccessibilityEvent(event)
        Thread.sleep(400)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Drags [row]'s content a whole width to the right ([direction] 1) or the left (-1) and lets go, as a finger does. */
    fun swipe(row: View, direction: Int) {
        // Starts at the row's centre and moves a full row width. For a 1080 px row: down at 540,
        // then move and up at 1620 for direction 1, or at -540 for -1.
        val x = row.width / 2f
        // All three events share downTime 0, the row's vertical centre and meta state 0.
        fun event(action: Int, at: Float) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at, row.height / 2f, 0)
        row.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x))
        row.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + direction * row.width))
        row.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + direction * row.width))
    }

    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Returns v when it matches, otherwise the first match found depth-first among its children in
     * index order, or null.
     */
    fun find(v: View, match: (View) -> Boolean): View? = if (match(v)) v else (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), match) }.firstOrNull() }
}

class AutofillTest : AutofillBase() {

    @Test
    fun classifierLabelsFieldsAndButtons() {
        login(withKeyStore("cleo"))
        val classifier = koin.get<MLClassifier>()
        val screen = LoginScreen()
        val email = screen.node("android.widget.EditText", screen.root) { isEditable = true; hintText = "Your e-mail address" }
        // first() is taken as the top label for each field.
        assertEquals(Kind.PASSWORD, screen.password.classifyField(classifier).first().kind)
        assertEquals(Kind.EMAIL, email.classifyField(classifier).first().kind)
        assertEquals(Kind.USERNAME, screen.username.classifyField(classifier).first().kind)
        val signUp = screen.node("android.widget.Button", screen.root) { text = "Create account" }
        // Both button checks restrict the choice to SIGNUP and SIGNIN.
        assertEquals(Kind.SIGNUP, classifier.classify(signUp.collectTokens(), Kind.SIGNUP, Kind.SIGNIN).first().kind)
        assertEquals(Kind.SIGNIN, classifier.classify(screen.signIn.collectTokens(), Kind.SIGNUP, Kind.SIGNIN).first().kind)
        // A made-up token must score below 0.1 for every kind.
        val nonsense = classifier.classify(listOf("qwxzzy"), Kind.USERNAME, *Kind.values())
        assertTrue(nonsense.all { it.score < 0.1f })
    }

    @Test
    fun serviceShowsTheSmartIconOnAnotherAppsLoginScreen() {
        login(withKeyStore("dora"))
        ShadowSettings.setCanDrawOverlays(true)
        showLoginScreen()
        waitFor("smart icon") { overlay<SmartIconView>() != null }
    }

    @Test
    fun tapOnIconListsTheCompanysAccountsAndPickingOneFillsTheFields() {
        val screen = LoginScreen()
        val widget = openWidget("eve", "eve@mail.example" to "shop-Pass-1", "old@mail.example" to "old-Pass-2", screen = screen)
        // Climbs from the label text through its parents to the enclosing WidgetListItemView, the
        // view that receives swipes and taps.
        fun item(username: String) = generateSequence(await("$username row") { text(widget, username) }) { it.parent as? View }.first { it is WidgetListItemView }

        // a swipe to the left reveals Delete: the account is deleted after the master password
        swipe(item("old@mail.example"), -1)
        answerPrompt(widget)
        await("deleted") { servers.user("eve").accounts.singleOrNull { it["username"].asString == "eve@mail.example" } }
        // a swipe to the right reveals Edit: the editor opens with the account decrypted
        swipe(item("eve@mail.example"), 1)
        answerPrompt(widget)
        // The editor shows the password decrypted, so it must equal the value seedAccount encoded.
        val editor = await("editor") { widget.findViewById<View>(R.id.widgetAccountPassword)?.takeIf { it.isShown } }
        assertEquals("shop-Pass-1", (find(editor) { it is EditText } as EditText).text.toString())
        widget.findViewById<View>(R.id.widgetHeaderBack).performClick()

        // A plain tap on the row fills the fields. After the prompt, both values arrive as
        // ACTION_SET_TEXT on the fake nodes.
        item("eve@mail.example").performClick()
        answerPrompt(widget)
        await("fields filled") { screen.typed["password"] }
        assertEquals("shop-Pass-1", screen.typed["password"])
        assertEquals("eve@mail.example", screen.typed["username"])
        // The fill also made a request ending in /api/v3/android/application.
        assertTrue(servers.log.any { it.endsWith("/api/v3/android/application") })
    }

    @Test
    fun widgetEditorMeetsADuplicateWithThePreviewOfTheAccountItMatches() {
        val widget = openWidget("ivy", "a@mail.example" to "shop-Pass-1", "b@mail.example" to "shop-Pass-2")
        await("accounts") { text(widget, "b@mail.example") }
        widget.findViewById<View>(R.id.widgetAddAccount).performClick()
        val editor = widget.findViewById<WidgetAccountEditorView>(R.id.editAccountView)
        // the first duplicate's page is cancelled; the second, of another account, is confirmed
        for (username in listOf("a@mail.example", "b@mail.example")) {
            edit(editor.findViewById(R.id.widgetAccountUserId))!!.setText(username)
            edit(editor.findViewById(R.id.widgetAccountPassword))!!.setText("Other-99-pass")
            editor.findViewById<View>(R.id.widgetSaveAccountButton).performClick()
            // Saving a username that already exists shows a page with Cancel. The first pass
            // cancels it, and the second leaves it open to be confirmed below.
            val cancel = await("duplicate page") { editor.currentView.findViewById<View>(R.id.buttonCancel)?.takeIf { it.isShown } }
            if (username.startsWith("a")) cancel.performClick()
        }
        // Empties the started-activity queue, so only activities started from here on remain.
        shadowOf(app).clearNextStartedActivities()
        editor.currentView.findViewById<View>(R.id.buttonPositive).performClick()
        val preview = followNext()
        assertTrue(preview is AccountPreviewActivity && screenText(preview).contains("b@mail.example"))
    }

    @Test
    fun withoutOverlayPermissionANotificationAsksForIt() {
        login(withKeyStore("hal"))
        ShadowSettings.setCanDrawOverlays(false)
        showLoginScreen()
        // The permission notification must use the overlay channel, and its content intent must
        // open the overlay-permission settings.
        val n = await("permission notification") { notifications.getNotification(45871) }
        assertEquals("widget.permission.overlay", n.channelId)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(n.contentIntent).savedIntent.action)
        // With overlays refused, no smart icon may be added.
        assertTrue(overlay<SmartIconView>() == null)
    }

    @Test
    fun signInClickOffersToSaveAndOpensThePrefilledEditor() {
        login(withKeyStore("finn"))
        shadowOf(app).clearNextStartedActivities() // onboarding
        installShop()
        ShadowSettings.setCanDrawOverlays(true)
        val screen = LoginScreen()
        val service = showLoginScreen(screen)
        await("smart icon") { overlay<SmartIconView>() }
        // Setting the node's text before the text-changed event lets the service read the typed
        // username from its source.
        screen.username.text = "finn@mail.example"
        service.send(screen.event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, screen.username))
        service.send(screen.event(AccessibilityEvent.TYPE_VIEW_CLICKED, screen.signIn))
        // A new root reading Welcome, sent as a window change, stands for the page shown after
        // signing in.
        val welcome = screen.node("android.widget.FrameLayout", null) { text = "Welcome" }
        service.send(screen.event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, welcome))
        val reminder = await("save reminder") { overlay<WidgetReminderView>() }
        // The save reminder names the installed app's label.
        assertTrue(reminder.findViewById<TextView>(R.id.textView).text.contains("Example Shop"))
        reminder.findViewById<View>(R.id.buttonPositive).performClick()
        val editor = followNext()
        assertTrue(editor is AccountPreviewActivity)
        assertTrue(screenText(editor).toString(), screenText(editor).contains("finn@mail.example"))
    }

    @Test
    fun debuggerSwitchedOnInSettingsShowsItsNotificationAndPanel() {
        val home = login(withKeyStore("gus"))
        // The first activity started after login is closed, so Home's toolbar is on top.
        followNext().finish()
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_settings, 0)
        val settings = followNext() as SettingsActivity
        // A long click on the About row opens the fragment tagged debug.
        settings.findViewById<View>(R.id.settingsAbout).performLongClick()
        val debug = await("debug dialog") { settings.supportFragmentManager.findFragmentByTag("debug")?.view }
        // Taps the switch widget itself, not the whole row.
        debug.findViewById<SwitchSettingsView>(R.id.accessibilityDebugger).widget.performClick()
        ShadowSettings.setCanDrawOverlays(true)
        val service = showLoginScreen()
        val n = await("debug notification") { notifications.getNotification(47882) }
        // Before the panel opens, the notification's single action reads START. Sending its intent
        // shows the panel, and the action then reads STOP.
        assertEquals("START", n.actions.single().title)
        n.actions.single().actionIntent.send()
        val panel = await("debug panel") { overlay<AccessibilityDebugPanelView>() }
        // A focus event from a fresh LoginScreen must show up as a row in the panel's event list.
        service.send(LoginScreen().let { it.event(AccessibilityEvent.TYPE_VIEW_FOCUSED, it.password) })
        await("event listed") { panel.findViewById<RecyclerView>(R.id.eventsRecyclerView).adapter!!.itemCount.takeIf { it > 0 } }
        assertEquals("STOP", notifications.getNotification(47882).actions.single().title)
    }

    @Test
    fun noIconForAnAppNotInForegroundNorWithTheIconSettingOff() {
        login(withKeyStore("ivy"))
        ShadowSettings.setCanDrawOverlays(true)
        val screen = LoginScreen()
        // Built without showLoginScreen, so no window-state change comes before the first focus
        // event.
        val service = Robolectric.buildService(GardenorAccessibilityService::class.java).create().get()
        // Focus alone, with no window change first, must not add the icon.
        service.send(screen.event(AccessibilityEvent.TYPE_VIEW_FOCUSED, screen.username))
        assertNull(overlay<SmartIconView>())
        // With the icon setting off, even a window change followed by a focus must not add the
        // icon.
        session.get<UserSettings>().isSmartfieldIconEnabled = false
        service.send(screen.event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, screen.root))
        service.send(screen.event(AccessibilityEvent.TYPE_VIEW_FOCUSED, screen.username))
        assertNull(overlay<SmartIconView>())
    }
}
