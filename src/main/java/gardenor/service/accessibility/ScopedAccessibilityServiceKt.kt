package gardenor.service.accessibility

import android.accessibilityservice.AccessibilityService
import android.os.Build

/**
 * Calls disableSelf on API 24 and later; older versions leave the service running.
 */
internal fun AccessibilityService.disableSelfIfSupported() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        disableSelf()
    }
}
