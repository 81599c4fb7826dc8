/*
 * Looks up a value of type R in a node; null when absent.
 */
package gardenor.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo

interface AccessibilityNodeInfoFinder<out R> {
  fun find(info: AccessibilityNodeInfo): R?
}
