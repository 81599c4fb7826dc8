/*
 * Reports whether a package is installed by looking up its info and treating NameNotFoundException
 * as not installed.
 */
package gardenor.utils

import android.content.pm.PackageManager

fun PackageManager.isPackageInstalled(packageName: String) = try {
  getPackageInfo(packageName, PackageManager.GET_PERMISSIONS) != null
} catch (e: PackageManager.NameNotFoundException) {
  false
}
