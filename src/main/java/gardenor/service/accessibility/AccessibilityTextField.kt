/*
 * Reading returns the text of the first node whose text is non-empty, or null if none; writing
 * sets that text on every node.
 */
package gardenor.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo
import gardenor.utils.isNotNullOrEmpty
import gardenor.utils.setNodeText

class AccessibilityTextField(private val nodes: Collection<AccessibilityNodeInfo>) : Screen.Field<String> {
  override var value: String?
    get() = nodes.firstOrNull { it.text.isNotNullOrEmpty() }?.text?.toString()
    set(value) {
      nodes.forEach {
        it.setNodeText(value)
      }
    }
}
