/*
 * Passes accessibility events to the dispatcher only while the session is authenticated and some
 * plugin is ready or starts. A session subscription pauses every plugin whenever the session
 * becomes unauthenticated. After close, dispatch does nothing; close ends the subscription and
 * destroys the plugins.
 */
package gardenor.service.accessibility

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import androidx.annotation.MainThread
import gardenor.api.Session

class ScopedAccessibilityService(
    private val dispatcher: AccessibilityEventDispatcher,
    private val plugins: Collection<Plugin>,
    private val session: Session
) {

    private var disposed: Boolean = false
    private val subscription = session.changes.subscribe {
        if (!it.isAuthenticated) {
            plugins.forEach(Plugin::pause)
        }
    }

    fun stopPlugins() {
        plugins.forEach { it.pause() }
    }

    @MainThread
    fun dispatch(service: AccessibilityService, event: AccessibilityEvent) {
        if (!disposed && session.isAuthenticated) {
            // The service turns itself off when no plugin is ready or starts
            var action = true
            for (entry in plugins) {
                // isReady is checked first, so onStart runs only for plugins that are not ready.
                // It still runs for later plugins after an earlier one has succeeded. With no
                // plugins, action stays true and the service disables itself.
                if (entry.isReady() || entry.onStart() || !action) {
                    action = false
                }
            }
            if (action) {
                service.disableSelfIfSupported()
            } else {
                dispatcher.dispatch(event)
            }
        }
    }

    fun close() {
        disposed = true
        subscription.dispose()
        plugins.forEach(Plugin::destroy)
    }

    interface Plugin {
        fun isReady(): Boolean
        fun onStart(): Boolean
        fun destroy()

        fun pause()
    }
}
