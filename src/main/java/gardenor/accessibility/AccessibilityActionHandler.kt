/*
 * Holds one custom accessibility action's id and label, and adds that action to a node's info when
 * applied.
 */
package gardenor.accessibility

import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

internal class AccessibilityActionHandler {

    var actionId: Int = 0
    lateinit var label: String

    fun applyAction(view: View, info: AccessibilityNodeInfoCompat) = info.addActionToNode(actionId, label)
}
