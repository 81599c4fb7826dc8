package gardenor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.widget.EditText
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import gardenor.security.v3.KeyStoreGeneratorV3
import gardenor.service.accessibility.GardenorAccessibilityService
import gardenor.stubs.StandInServers
import gardenor.ui.home.HomeActivity
import gardenor.ui.splash.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.security.Provider
import java.security.Security
import java.time.Duration

/** Base of the app's tests: stand-in servers on loopback, the app started as the system starts it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val servers: StandInServers by lazy { StandInServers() }
        const val MASTER_PASSWORD = "correct horse battery staple 42"
        /** A key store made by the app's own generator, once per run (RSA-2048 and PBKDF2 take seconds). */
        val keyStore by lazy { KeyStoreGeneratorV3().generate(MASTER_PASSWORD, "0123456789abcdef0123456789abcdef") }
    }

    val app: GardenorApplication get() = RuntimeEnvironment.getApplication() as GardenorApplication

    @Before
    fun startServers() {
        // Each Robolectric sandbox has its own servers, the JVM one set of properties: point them at this test's.
        System.setProperty("gardenor.server", servers.url)
        System.setProperty("gardenor.vpn.upstream.dns", servers.dns.address)
        // The device's key store (fingerprint keys): the JVM has none, so a PKCS#12 store stands in.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(object : Provider("AndroidKeyStore", 1.0, "device key store stand-in") {
                init {
                    put("KeyStore.AndroidKeyStore", "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi\$BCPKCS12KeyStore")
                }
            })
        }
    }

    /** Gives [sub] a committed key store on the servers, as the master-password flow leaves it. */
    fun withKeyStore(sub: String): String {
        val user = servers.user(sub)
        val private = keyStore.priv
        val half = private.length / 2
        user.key = servers.obj("salt" to keyStore.salt, "publicKey" to keyStore.pub,
            "privateKey" to private.substring(0, half), "securityLevel" to keyStore.securityLevel)
        user.externalKey = servers.obj("privateKey" to private.substring(half))
        return sub
    }

    /** The user switched the app's accessibility service on in the system settings. */
    fun permitAccessibilityService() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/${GardenorAccessibilityService::class.java.name}")
    }

    /** Starts the accessibility service and connects it, as the system does once it is permitted. */
    fun connectAccessibilityService() = Robolectric.buildService(GardenorAccessibilityService::class.java).create().also {
        GardenorAccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(it.get())
    }

    /** Follows the sign-in redirect into the app, as the browser hands it over; returns the next screen. */
    fun login(sub: String): Activity {
        launch(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("digitalid://application.example?code=$sub")))
        return followNext(30000)
    }

    /** Runs the main looper's due tasks, or [ms] of its clock. */
    fun idle(ms: Long = 0) {
        if (ms == 0L) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** [v] if it is an EditText, else the first one inside it. */
    fun edit(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { edit(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** Types into the EditText with [id], or the first one inside it. */
    fun type(activity: Activity, id: Int, text: String) {
        edit(activity.findViewById(id))!!.setText(text)
        idle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Types [password] into the master-password prompt on screen and confirms it. */
    fun answerPrompt(password: String = MASTER_PASSWORD) {
        waitFor("prompt") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(android.R.id.edit) != null } == true }
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        edit(root.findViewById(android.R.id.edit))!!.setText(password)
        root.findViewById<View>(R.id.buttonPositive).performClick()
        idle()
    }

    /** The fragment of the tab Home shows. */
    fun HomeActivity.current(): Fragment? = supportFragmentManager.findFragmentByTag("TabManager\$Fragment")

    @After
    fun stopKoin() {
        GlobalContext.stop()
    }

    /** Some tests give the token fewer scopes: the next test gets them all again. */
    @After
    fun allScopes() {
        servers.scopes = "openid tracker-service password-service alias-service data-service"
    }

    /** Runs the main looper until [done] holds (background work lands on it). */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The launcher's intent, as the home screen sends it. */
    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Waits for the app to start an activity and starts it, as the system would. */
    fun followNext(timeoutMs: Long = 15000): Activity {
        var next: Intent? = null
        waitFor("next activity", timeoutMs) { next = shadowOf(app).nextStartedActivity; next != null }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next!!.component!!.className) as Class<Activity>
        return launch(cls, next)
    }

    /** The text that the screen shows, one line a visible TextView. */
    fun screenText(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val w = 1080
        val h = 1920
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screenshots/$name.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
