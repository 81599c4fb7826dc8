/*
 * Provides a common base for activities. Before the framework creates the activity, it applies the
 * user's light or dark style from the class's Themes annotation and fixes the orientation. It then
 * listens for API events on the event bus until the activity is destroyed. Each resume subscribes
 * to connectivity and session changes until the next pause and forwards them to the overridable
 * hooks onNetworkChange and onLogout. Every setContentView variant marks the content view to lay
 * out full screen.
 */
package gardenor.ui

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.gardenor.activity.EventActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.trackActivity
import gardenor.api.Session
import gardenor.api.model.Event
import gardenor.bus.ApiEvent
import gardenor.bus.EventBus
import gardenor.di.android.get
import gardenor.di.android.inject
import gardenor.settings.UserSettings
import gardenor.ui.widget.WidgetManager
import gardenor.utils.NetworkObservable
import gardenor.utils.getContentChild

@Themes(dark = R.style.Gardenor_Theme_Dark, light = R.style.Gardenor_Theme_Light)
abstract class BaseActivity : AppCompatActivity() {

    protected val analytics: Analytics by inject()
    protected val session: Session by inject()
    private val eventBus: EventBus by inject()
    private val widgetManager: WidgetManager by inject()
    private val theme: UserSettings.Theme by lazy { get<UserSettings>().theme }

    // Emits the connectivity state only when it differs from the last emitted one
    private val networkObservable: Observable<Boolean> by lazy {
        // Starts at true, so an initial connected state is swallowed and a disconnect is the first
        // value delivered; for example true, false, false, true yields false then true. The lazy
        // instance keeps this value across pause and resume.
        var previous = true

        NetworkObservable.observeNetworkInfo(this, false)
            .map { it.value?.isConnected ?: false }
            .filter { it != previous }
            .doOnNext { previous = it }
    }
    /**
     * Reads the Themes annotation once per concrete class and caches it in themesCache; throws
     * IllegalStateException when getAnnotation returns null.
     */
    private val themes: Themes
        get() = themesCache.getOrPut(javaClass) {
            checkNotNull(javaClass.getAnnotation(Themes::class.java)) { "BaseActivity must declare a default @Themes annotation" }
        }

    protected open fun onNetworkChange(connected: Boolean) {}
    /**
     * A block-extension API event sends any activity other than EventActivity to EventActivity and
     * closes the current one.
     */
    protected open fun onEvent(event: Event.Type) {
        if ((event == Event.Type.BLOCK_EXTENSION) && this !is EventActivity) {
            EventActivity.start(this)
            finish()
        }
    }
    protected open fun onLogout() {}

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Layout-stable plus layout-fullscreen lets content extend under the status bar while the
        // insets stay fixed as the bars show or hide.
        getContentChild(this)!!.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        view.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        view.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Both subscriptions end at ON_PAUSE, so each resume subscribes again.
        networkObservable
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
            .subscribe { onNetworkChange(it) }
        session.changes
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
            .subscribe {
                // Only a change to an unauthenticated session triggers onLogout; authenticated
                // changes are ignored.
                if (!it.isAuthenticated) {
                    onLogout()
                }
            }

        trackActivity(analytics, this)
        widgetManager.setVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and orientation are set before super.onCreate so the window and inflated views are
        // created with them; a default theme skips setTheme.
        if (!theme.isDefault) {
            setTheme(themes.resolveThemeRes(theme))
        }

        requestedOrientation =
                if (resources.getBoolean(R.bool.portrait_only)) {
                    SCREEN_ORIENTATION_PORTRAIT
                } else {
                    SCREEN_ORIENTATION_FULL_SENSOR
                }

        super.onCreate(savedInstanceState)

        // This subscription lasts until ON_DESTROY, unlike the resume ones, so API events still
        // arrive while the activity is paused.
        eventBus
            .events
            .ofType(ApiEvent::class.java)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe { onEvent(it.type) }
    }

    /**
     * When no view with viewId exists, the transaction is returned unchanged; without a given
     * name, the view's own transitionName is used.
     */
    protected fun FragmentTransaction.addSharedElement(@IdRes viewId: Int, transitionName: String? = null): FragmentTransaction {
        findViewById<View>(viewId)?.let { addSharedElement(it, transitionName ?: it.transitionName) }
        return this
    }
}
