/*
 * Wraps the detected username and password nodes as a Screen, exposing a readable username field
 * and a write-only password field, each null when its list is empty. close recycles all nodes
 * once; repeated calls do nothing.
 */
package gardenor.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo
import gardenor.utils.recycleAll

class AccessibilityScreen(
    private val usernameFields: Collection<AccessibilityNodeInfo>,
    private val passwordFields: Collection<AccessibilityNodeInfo>,
    override val appInfo: AppInfo) : Screen {
  override val readableField = if (usernameFields.isEmpty()) null else AccessibilityTextField(usernameFields)
  override val writeOnlyField = if (passwordFields.isNotEmpty()) AccessibilityTextWriteOnlyField(passwordFields) else null

  private var recycled = false
  override fun close() {
    if (!recycled) {
      usernameFields.recycleAll()
      passwordFields.recycleAll()
      recycled = true
    }
  }

  fun containsNode(info: AccessibilityNodeInfo) = info in usernameFields || info in passwordFields
}
