/*
 * Accessibility service that hands each event to a ScopedAccessibilityService taken from scopeOf()
 * and tracks whether the service is connected. isConnected sits in the companion, so the static
 * checks reflect the latest instance. It becomes true after onServiceConnected and false after
 * onDestroy. On connect the service sends a local broadcast with connectedAction, and on destroy
 * it pauses the plugins.
 */
package gardenor.service.accessibility

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.koin.core.time.measureDurationOnly
import gardenor.di.android.scopeOf
import gardenor.utils.PermissionsUtil

class GardenorAccessibilityService : AccessibilityService() {

    companion object {
        /**
         * The action name is the class's full name plus ".connected".
         */
        val connectedAction = "${GardenorAccessibilityService::class.java.name}.connected"
        private var isConnected: Boolean = false
        fun isPermittedAndConnected(context: Context) =
            PermissionsUtil.isAccessibilityServiceEnabled(context) && isConnected
        fun isPermittedButDisconnected(context: Context) =
            PermissionsUtil.isAccessibilityServiceEnabled(context) && !isConnected
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // Runs the dispatch through Koin's time measuring helper; the result is not used
        measureDurationOnly {
            // The scoped service is looked up again for every event rather than held in a field.
            scopeOf().get<ScopedAccessibilityService>().dispatch(this, event)
        }
    }

    override fun onInterrupt() = Unit

    override fun onDestroy() {
        super.onDestroy()
        // stopPlugins only pauses the plugins; destroying them is left to
        // ScopedAccessibilityService.close.
        scopeOf().get<ScopedAccessibilityService>().stopPlugins()
        isConnected = false
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        isConnected = true
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(connectedAction))
    }
}
