/*
 * Watches the secure setting that switches accessibility on or off and the list of enabled
 * accessibility services. On any change it reads both current values and passes them to the
 * listener. Nothing is reported until register is called, and unregister removes both observers.
 * Each Handler() binds to the looper of the thread that constructs this class.
 */
package gardenor.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings

class AccessibilityServicesObserver(private val context: Context, private val listener:  /* (enabled, services) -> Unit */ (Boolean, String) -> Unit ) {

    private val servicesObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri) { notifyListener(uri) }
    }

    private val enabledObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri) { notifyListener(uri) }
    }

    fun unregister() {
        context.contentResolver.unregisterContentObserver(servicesObserver)
        context.contentResolver.unregisterContentObserver(enabledObserver)
    }

    fun register() {
        // The two observers behave the same, so which URI each one watches makes no difference.
        context.contentResolver.registerContentObserver(enabledUri, false, servicesObserver)
        context.contentResolver.registerContentObserver(servicesUri, false, enabledObserver)
    }

    private fun notifyListener(uri: Uri) {
        // Any value other than 1 counts as disabled.
        val enabled = Settings.Secure.getInt(context.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED) == 1
        val services = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        listener(enabled, services)
    }

}
