/*
 * Helpers that find the window an accessibility event came from and test whether it is the active
 * application window.
 */
package gardenor.utils

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityWindowInfo

internal fun AccessibilityEvent.getEventWindow(): AccessibilityWindowInfo? =
        source?. let {
            val ew = it.window
            // The source node is recycled once its window has been read.
            it.recycleNode()
            ew
        }

internal fun AccessibilityWindowInfo.isActiveApplicationWindow(): Boolean =
        type == AccessibilityWindowInfo.TYPE_APPLICATION && isActive
