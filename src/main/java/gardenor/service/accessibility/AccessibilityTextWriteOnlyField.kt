/*
 * Writes one text value to each wrapped node through setNodeText; with no nodes, set does nothing,
 * and null is passed on unchanged.
 */
package gardenor.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo
import gardenor.utils.setNodeText

@Suppress("TooManyFunctions")
class AccessibilityTextWriteOnlyField(private val nodes: Collection<AccessibilityNodeInfo>) : Screen.WriteOnlyField<String?> {
    override fun set(value: String?) {
        nodes.forEach { node -> node.setNodeText(value) }
    }
}
