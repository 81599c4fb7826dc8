/*
 * Keeps one HttpUrlNodeInfoFinder per package name, made on first use, so each package keeps its
 * own learned id blacklist.
 */
package gardenor.service.accessibility

import android.net.Uri
import android.view.accessibility.AccessibilityNodeInfo

class CompositeHttpUrlNodeInfoFinder : AccessibilityNodeInfoFinder<Uri> {
    private val finders = HashMap<String, AccessibilityNodeInfoFinder<Uri>>()
    override fun find(info: AccessibilityNodeInfo): Uri? {
        // A node with no package name gets a throwaway finder, so nothing is remembered for it.
        return (info.packageName?.toString()?.let { packageName ->
            finders.getOrPut(packageName) { HttpUrlNodeInfoFinder() }
        } ?: HttpUrlNodeInfoFinder()).find(info)
    }
}
