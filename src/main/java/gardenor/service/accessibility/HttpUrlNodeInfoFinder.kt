/*
 * Finds the first node whose whole text is a web URL and returns it as a Uri, skipping WebView
 * nodes together with their subtrees.
 */
package gardenor.service.accessibility

import android.net.Uri
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.util.PatternsCompat

class HttpUrlNodeInfoFinder(
    blacklist: MutableSet<String> = HashSet(),
    maxDepth: Int = Int.MAX_VALUE
) : AccessibilityNodeInfoFinder<Uri> {
    private val finder = DefaultAccessibilityNodeInfoFinder(
        blacklist,
        setOf("android.webkit.WebView"),
        maxDepth
    ) { info ->
        info.text?.takeIf {
            PatternsCompat.WEB_URL.matcher(it).matches()
        }?.let {
            if (it.startsWith("https://", ignoreCase = true) || it.startsWith("http://", ignoreCase = true)) Uri.parse(it.toString())
            else Uri.parse("https://${it.toString()}")
        }
    }

    override fun find(info: AccessibilityNodeInfo): Uri? = finder.find(info)
}
