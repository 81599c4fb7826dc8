/*
 * Lists the key-value entries of one selected debug item, one row per entry, and uses ListAdapter
 * so that a new selection is diffed against the rows already on screen.
 */
package gardenor.service.accessibility.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import gardenor.R

internal class NodeAdapter : ListAdapter<Map.Entry<String, Any?>, NodeAdapter.Holder>(DIFF_CALLBACK_DATA) {
    init {
        // Row ids come from the key's hash, so a row keeps its id when the same key reappears in
        // the next item.
        setHasStableIds(true)
    }

    fun submitItem(item: AccessibilityDebugPanelView.Item?) {
        // A null item submits a null list, which empties the view.
        submitList(item?.data?.entries?.toList())
    }

    override fun onBindViewHolder(holder: NodeAdapter.Holder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemId(position: Int) = getItem(position).key.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NodeAdapter.Holder {
        return Holder(parent)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        constructor(parent: ViewGroup) : this(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_accessibility_debug_node,
                parent,
                false
            )
        )

        private val keyView: TextView = view.findViewById(R.id.key)
        private val valueView: TextView = view.findViewById(R.id.value)

        fun bind(entry: Map.Entry<String, Any?>) {
            keyView.text = entry.key
            // Null values show as the text null.
            valueView.text = entry.value.toString()
        }
    }
}
