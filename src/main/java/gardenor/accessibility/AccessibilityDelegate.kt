/*
 * Extensions that customize the accessibility info a view exposes, either through a callback run
 * on every node-info build or by adding a labelled custom action.
 */
package gardenor.accessibility

import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import gardenor.view.getString

fun <T : View> T.bindAccessibilityDelegate(d: (view: T, info: AccessibilityNodeInfoCompat) -> Unit) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {

        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            // Default info is filled first, so the callback adds to it instead of being replaced
            // by it.
            super.onInitializeAccessibilityNodeInfo(host, info)
            d(this@bindAccessibilityDelegate, info)
        }
    })
}

fun AccessibilityNodeInfoCompat.addActionToNode(actionId: Int, label: String) {
    addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(actionId, label))
}

fun <T : View> T.addAccessibilityAction(actionId: Int, @StringRes stringResId: Int) {
    // Each call installs a new delegate in place of any earlier one, so only the last action bound
    // survives. The label is looked up on every info build.
    bindAccessibilityDelegate { view, info ->
        val label = view.getString(stringResId)
        info.addActionToNode(actionId, label)
    }
}
