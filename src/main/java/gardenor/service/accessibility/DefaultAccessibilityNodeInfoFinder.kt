/*
 * Searches a node tree depth first for the first node that the predicate maps to a non-null
 * result. It skips nodes of blacklisted classes and children with blacklisted view ids. Depth 0 is
 * the given node, and nodes at maxDepth are tested but not expanded.
 */
package gardenor.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo
import gardenor.utils.recycleNode

class DefaultAccessibilityNodeInfoFinder<R>(
    private val blacklistedIds: MutableSet<String>,
    private val blacklistedClasses: Set<String>,
    private val maxDepth: Int,
    private val predicate: (AccessibilityNodeInfo) -> R?
) : AccessibilityNodeInfoFinder<R> {
    override fun find(info: AccessibilityNodeInfo): R? = searchNode(info, 0)

    private fun searchNode(info: AccessibilityNodeInfo, currentDepth: Int): R? {
        // The class check comes before the predicate, so a blacklisted node and its whole subtree
        // are never tested.
        if (info.className in blacklistedClasses) return null
        predicate(info)?.also { result -> return result }
        if (currentDepth == maxDepth) return null

        val newIds = HashSet<String>()
        (0 until info.childCount).forEach { index ->
            info.getChild(index)?.also { child ->
                val viewId = child.viewIdResourceName
                try {
                    if (viewId in blacklistedIds) return@forEach
                    searchNode(child, currentDepth + 1)?.also { result ->
                        blacklistedIds.addAll(newIds)
                        return result
                    } ?: viewId?.also(newIds::add)
                } finally {
                    // Each fetched child is recycled after its search, including on early return
                    // or skip.
                    child.recycleNode()
                }
            }
        }

        return null
    }
}
