/*
 * Content URIs of the two secure settings that AccessibilityServicesObserver watches.
 */
package gardenor.utils

import android.net.Uri
import android.provider.Settings

val servicesUri: Uri = Settings.Secure.CONTENT_URI.buildUpon().appendPath(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).build()
val enabledUri: Uri = Settings.Secure.CONTENT_URI.buildUpon().appendPath(Settings.Secure.ACCESSIBILITY_ENABLED).build()
