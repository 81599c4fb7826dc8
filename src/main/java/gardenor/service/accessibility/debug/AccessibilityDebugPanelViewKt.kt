/*
 * Diffs detail rows as map entries: an entry with the same key is the same row, and it counts as
 * changed when its key or value differs by equals.
 */
package gardenor.service.accessibility.debug

import androidx.recyclerview.widget.DiffUtil

internal val DIFF_CALLBACK_DATA = object : DiffUtil.ItemCallback<Map.Entry<String, Any?>>() {
    override fun areItemsTheSame(old: Map.Entry<String, Any?>, new: Map.Entry<String, Any?>): Boolean {
        return old.key == new.key
    }

    override fun areContentsTheSame(old: Map.Entry<String, Any?>, new: Map.Entry<String, Any?>): Boolean {
        return old == new
    }
}
