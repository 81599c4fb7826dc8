/*
 * Runs the launch screen. A splash animation fragment plays while onResume either refreshes the
 * stored session or logs in with the "code" query parameter of the launch intent's data. The login
 * result is zipped with the first value of backPressSubject, which shouldAnimate emits into, so
 * navigation waits until both have arrived: HomeActivity on success, WelcomeActivity on error.
 * When no login was started, onAnimationFinished sends the user to WelcomeActivity instead.
 */
package gardenor.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import kotlin.LazyThreadSafetyMode.NONE
import gardenor.R
import gardenor.api.SessionManager
import gardenor.api.model.user.User
import gardenor.di.android.inject
import gardenor.ui.BaseActivity
import gardenor.ui.Themes
import gardenor.ui.home.HomeActivity
import gardenor.ui.login.WelcomeActivity
import gardenor.utils.Cancellable
import gardenor.utils.logErrorMessage
import gardenor.utils.rx.asCancellable
import gardenor.utils.rx.retryOnNetwork
import gardenor.utils.rx.subscribeResult

@Themes(dark = R.style.Gardenor_Theme_Dark_Splash, light = R.style.Gardenor_Theme_Light_Splash)
class SplashActivity : BaseActivity(), SplashAnimationFragment.Callback {
    /**
     * A BehaviorSubject replays its latest value, so a signal sent by shouldAnimate before the
     * login subscription exists is still picked up by firstOrError.
     */
    private val backPressSubject: BehaviorSubject<Unit> = BehaviorSubject.create()
    /**
     * Set in onResume only when a refresh or login starts. onPause cancels it but keeps the
     * reference, so the null checks below still count a login as started.
     */
    private var subscription: Cancellable? = null

    private val sessionManager: SessionManager by inject()
    private val immersiveModeHelper: ImmersiveModeHelper by lazy(NONE) { ImmersiveModeHelper(this, 1500L) }

    private fun getCodeFromIntent(intent: Intent): String? {
        // Returns null when the intent has no data URI or the URI has no code parameter.
        return intent.data?.getQueryParameter("code")
    }

    override fun onAnimationFinished() {

        findViewById<ProgressBar>(R.id.splash_progress).visibility = View.VISIBLE

        // While a login is in flight, this callback only shows the progress bar, and the
        // subscription decides where to go.
        if (subscription == null) {
            // No login started, navigate to Welcome screen
            val welcomeIntent = Intent(this, WelcomeActivity::class.java)
            intent?.let { extras -> welcomeIntent.putExtras(extras) }
            welcomeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(welcomeIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, SplashAnimationFragment())
            transaction.commit()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onResume runs after this and reads intent, so it picks up the code from the new intent.
        this.setIntent(intent)
    }

    override fun onPause() {
        super.onPause()

        subscription?.cancel()
    }

    override fun onResume() {
        super.onResume()

        val intent = intent

        val code = getCodeFromIntent(intent)

        // Drops any earlier login before starting another, so one resume never leaves two
        // subscriptions running.
        subscription?.cancel()

        val login = if (sessionManager.isLoggedIn) {
            sessionManager.session.refresh()
        } else {
            // When not logged in and no code is present, this returns without starting a login.
            if (code == null) return
            sessionManager.login(code)
        }

        subscription = login
            .retryOnNetwork(this)
            .zipWith(backPressSubject.firstOrError(), BiFunction { user: User, _: Unit -> user })
            .subscribeResult {
                // isSuccess and exceptionOrNull are exclusive, so exactly one of the two branches
                // below runs.
                if (it.isSuccess) {
                    // Hands on the launch intent's extras (the tab a notification or shortcut asks for).
                    startActivity(Intent(this, HomeActivity::class.java).apply { this@SplashActivity.intent?.let { putExtras(it) } })
                    finish()
                }

                it.exceptionOrNull()?.let { error ->
                    logErrorMessage("login error", error)
                    val welcomeIntent = Intent(this, WelcomeActivity::class.java)
                    this.intent?.let { extras -> welcomeIntent.putExtras(extras) }
                    welcomeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // CLEAR_TASK together with NEW_TASK empties the task, so WelcomeActivity is
                    // its only activity after a failed login.
                    welcomeIntent.flags = welcomeIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(welcomeIntent)
                    finish()
                }
            }
            .asCancellable()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The helper's return value is ignored; super decides whether the event counts as
        // consumed.
        immersiveModeHelper.handleTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the flags whenever focus returns, since the bars may have been shown while the
        // window was unfocused.
        if (hasFocus) {
            immersiveModeHelper.enterImmersiveMode()
        }
    }

    override fun shouldAnimate(): Boolean {
        // Emits even when no login is running. The return value is true only while subscription is
        // null, which tells the fragment whether to animate.
        backPressSubject.onNext(Unit)
        return subscription == null
    }
}
