/*
 * Toggles manifest components on or off through PackageManager, and looks up an installed
 * package's display label.
 */
package gardenor.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object ManifestUtils {

    fun setComponentEnabled(context: Context, componentClass: Class<*>, enabled: Boolean) {
        ManifestUtils.setComponentEnabled(context, ComponentName(context, componentClass), enabled)
    }

    fun setComponentEnabled(context: Context, component: ComponentName, enabled: Boolean){
        // DONT_KILL_APP applies the new state without stopping the app's process.
        context.packageManager.setComponentEnabledSetting(component, if (enabled){
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else{
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }, PackageManager.DONT_KILL_APP)
    }

    fun getAppLabel(context: Context, packageName: String): CharSequence? {
        return context.packageManager.run {
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            getApplicationLabel(getApplicationInfo(packageName, 0))
        }
    }

}
