/*
 * Extension helpers that walk, describe and edit accessibility nodes, built around recycling every
 * node that nothing keeps. forEachChild hands each child to a callback. findNodes and collectNodes
 * recurse through it, keep what passes and recycle the rest, so the caller owns what is returned.
 * labeledByCompat uses findRoot and collectNodes to pick the nearest text node as a field's label
 * when the platform gives none, and collectTokens draws on that label to build a word set for a
 * node.
 */
package gardenor.utils

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Null children are skipped, and each child passed in belongs to the callback, which must recycle
 * or keep it.
 */
internal fun AccessibilityNodeInfo.forEachChild(function: (AccessibilityNodeInfo) -> Unit) {
    for (i in 0 until childCount) {
        getChild(i)?.let {
            function(it)
        }
    }
}

/**
 * Only the class name after the last dot is shown, e.g. android.widget.EditText becomes
 * [EditText].
 */
internal fun AccessibilityNodeInfo.describeNode() =
        "[${className.split(".").last()}] text:$text, hint:${getHintTextCompat()}, desc:$contentDescription,"+
        " editable: $isEditable, focusable: $isFocusable, visible: $isVisibleToUser, password: $isPassword"

internal val AccessibilityNodeInfo.hasText: Boolean get() = !text.isNullOrBlank() || !contentDescription.isNullOrBlank() || !getHintTextCompat().isNullOrBlank()

/**
 * From API 26 the platform hint is used, and older versions fall back to a hint stored in the
 * node's extras.
 */
internal fun AccessibilityNodeInfo.getHintTextCompat(): CharSequence? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) hintText
        else extras?. getCharSequence("AccessibilityNodeInfo.hint")

/**
 * Falls back to the closest visible, non-editable node with text anywhere in the window, provided
 * its vertical gap to this field is at most twice the field's height.
 */
internal val AccessibilityNodeInfo.labeledByCompat: AccessibilityNodeInfo? get() {
    return labeledBy ?: run {
        val node = this@labeledByCompat
        fun findLabel(info: AccessibilityNodeInfo, depth: Int): AccessibilityNodeInfo? {
            val fieldRect = node.bounds
            // Kept nodes are returned inside a pair with their distance, so collectNodes does not
            // recycle them.
            val labels = info.collectNodes(depth) { n ->
                if (!n.isVisibleToUser || n.isEditable || !n.hasText || n == node) null
                else {
                    val rect = n.bounds
                    val dx = abs(fieldRect.left - rect.left)
                    // The gap runs from the field's bottom to a label below, or from a label's
                    // bottom to the field above, and overlapping nodes compare tops. Field 100–150
                    // with label 60–90 gives 100 - 90 = 10.
                    val dy = when {
                        rect.top >= fieldRect.bottom -> rect.top - fieldRect.bottom
                        fieldRect.top >= rect.bottom -> fieldRect.top - rect.bottom
                        else -> rect.top - fieldRect.top
                    }.let { abs(it) }
                    // A field 50 px tall accepts labels up to 100 px away vertically, with no
                    // limit on the horizontal offset between left edges.
                    if (dy <= fieldRect.height() * 2) {
                        fun p(v: Int) = Math.pow(v.toDouble(), 2.0)
                        // Straight-line distance, e.g. dx 30 and dy 40 give 50.
                        val d = sqrt(p(dx) + p(dy)).toFloat()
                        buildString {
                            append(n.text)
                            append(": ")
                            append(d)
                            append(" (")
                            append(dx)
                            append(", ")
                            append(dy)
                            append(')')
                        }
                        d to n
                    } else null
                }
            }
            // sortedBy is stable, so equally distant labels keep tree order.
            val sorted = labels.sortedBy { it.first }
            sorted.drop(1).forEach { it.second.recycleNode() } // Free refs to all but the first match
            return sorted.firstOrNull()?.second
        }
        // Searching from the root at unlimited depth covers the whole window, and a looping parent
        // chain yields no root and so no label.
        node.findRoot()?.let { root ->
            // Try nearby labels to infer label-> field relationships
            val label = findLabel(root, Int.MAX_VALUE)
            root.recycleNode()
            label
        }
    }
}

/**
 * recycle throws IllegalStateException on an already recycled node, so swallowing it makes
 * repeated recycling harmless.
 */
internal fun AccessibilityNodeInfo.recycleNode() {
    try { recycle() } catch (illegal: IllegalStateException) {}
}

/**
 * Climbs parent links from a copy of this node, and every node passed on the way is put in safeSet
 * and recycled at the end. The returned root never enters the set, so the caller owns it.
 */
internal fun AccessibilityNodeInfo.findRoot(): AccessibilityNodeInfo? {
    val safeSet = HashSet<AccessibilityNodeInfo>()
    var child: AccessibilityNodeInfo? = null
    var curr: AccessibilityNodeInfo = AccessibilityNodeInfo.obtain(this)
    try {
        while (true) {
            child?. let {
                // A node seen twice means the parent chain loops
                if (safeSet.contains(it)) {
                    it.recycleNode()
                    curr.recycleNode()
                    return null
                }
                safeSet.add(it)
            }
            // A node without a parent is the root.
            val parent = curr.parent ?: return curr
            child = curr
            curr = parent
        }
    } finally {
        safeSet.recycleAll()
    }
}

/**
 * Words come from the content description and, for editable fields, from the hint or, lacking one,
 * the label's text. Non-editable fields give their own text instead.
 */
internal fun AccessibilityNodeInfo.collectTokens(): HashSet<String> {
    val tokens = HashSet<String>()
    if (!contentDescription.isNullOrBlank()) tokens.addAll(contentDescription!!.splitOnWhitespace())
    when {
        isEditable -> getHintTextCompat()?. takeUnless { it.isNullOrBlank() }?.let { tokens.addAll(it.splitOnWhitespace()) }
                      ?: labeledByCompat?.let { label -> label.text?. takeUnless { it.isNullOrBlank() }?.let { tokens.addAll(it.splitOnWhitespace()) }.also { label.recycleNode() } }
        !text.isNullOrBlank() -> tokens.addAll(text.splitOnWhitespace())
    }
    // Keeps the part after the first '/', e.g. pkg:id/email_field gives email_field, and a name
    // without '/' is kept whole.
    viewIdResourceName?. also { tokens.add(it.split('/', limit = 2).last()) }
    return tokens
}

/**
 * Depth 0 tests only this node. Matches are returned in pre-order, and failing nodes, including
 * this one, are recycled after their children are visited.
 */
internal fun AccessibilityNodeInfo.findNodes(depth: Int = Int.MAX_VALUE, criterion: (AccessibilityNodeInfo) -> Boolean): HashSet<AccessibilityNodeInfo> {
    val nodes = LinkedHashSet<AccessibilityNodeInfo>()
    val check = criterion(this)
    if (check) nodes.add(this)
    if (depth > 0) forEachChild { nodes.addAll(it.findNodes(depth -1, criterion)) }
    if (!check) recycleNode()
    return nodes
}

/**
 * Works like findNodes, but a non-null transform result marks a node as kept, and null means the
 * node is recycled.
 */
internal fun <T : Any> AccessibilityNodeInfo.collectNodes(depth: Int, transform: (AccessibilityNodeInfo) -> T?): HashSet<T> {
    val nodes = LinkedHashSet<T>()
    val test = transform(this)
    if (test != null) nodes.add(test)
    if (depth > 0) forEachChild { nodes.addAll(it.collectNodes(depth -1, transform)) }
    if (test == null) recycleNode()
    return nodes
}

/**
 * Visits every descendant depth-first, indenting one step deeper per level.
 */
internal fun AccessibilityNodeInfo.dumpTree(indent: Int, evalAndRecycle: (AccessibilityNodeInfo) -> Boolean) {
    if (evalAndRecycle(this)) {
        tagOf()
        // The line is built but not printed
        " ".repeat(indent) + describeNode()
    }
    forEachChild { it.dumpTree(indent +1, evalAndRecycle) }
}

/**
 * Each access creates a new Rect in screen coordinates.
 */
internal val AccessibilityNodeInfo.bounds: Rect get() = Rect().apply { getBoundsInScreen(this) }

/**
 * Returns whether the set-text action succeeded.
 */
internal fun AccessibilityNodeInfo.setNodeText(text: CharSequence?) =
    performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, Bundle().apply {
        putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
    })

/**
 * Goes through recycleNode, so already recycled nodes are skipped silently.
 */
internal fun Collection<AccessibilityNodeInfo>.recycleAll() {
    for (n in this) n.recycleNode()
}
