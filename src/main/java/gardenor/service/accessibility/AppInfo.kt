/*
 * Holds an app's package name and an optional Uri, which may be null.
 */
package gardenor.service.accessibility

import android.net.Uri

data class AppInfo(val packageName: String, val url: Uri?)
