/*
 * Checks the overlay permission and whether this app's accessibility service is enabled in secure
 * settings.
 */
package gardenor.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

import gardenor.service.accessibility.GardenorAccessibilityService

object PermissionsUtil {

  @JvmStatic
  fun isAccessibilityServiceEnabled(context: Context) =
      "${context.packageName}/${GardenorAccessibilityService::class.java.canonicalName}".let {
        try {
          // Needs the global accessibility switch to be 1 and the component name to appear,
          // ignoring case, as a substring of the enabled services list; a null list gives false.
          context.applicationContext.let { ctx ->
            Settings.Secure.getInt(
                ctx.contentResolver,
                Settings.Secure.ACCESSIBILITY_ENABLED
            ) == 1
          } && context.applicationContext.let { ctx ->
            Settings.Secure.getString(
                ctx.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
                ?.toLowerCase()
                ?.contains(
                    it.toLowerCase()
                ) == true
          }
        } catch (e: Settings.SettingNotFoundException) {
          // getInt throws when ACCESSIBILITY_ENABLED is absent, which counts as disabled.
          false
        }
      }

  @JvmStatic
  fun hasOverlayPermission(context: Context): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

  @JvmStatic
  fun isPermissionMissing(context: Context): Boolean = !hasOverlayPermission(context) || !isAccessibilityServiceEnabled(context)




}
