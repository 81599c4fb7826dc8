package gardenor.widget

import androidx.annotation.CallSuper
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.Adapter] that supports selecting items via the [selection] object.
 */
abstract class SelectionAdapter<VH : RecyclerView.ViewHolder> @JvmOverloads constructor(
    selectedIds: List<Long> = emptyList()
) : RecyclerView.Adapter<VH>() {

    interface SelectionObserver {
        fun onSelectionChanged(position: Int, selected: Boolean)
        fun onAllCleared()
    }

    private val observers = SelectionObservable()

    /**
     * Defines which items in this adapter's dataset are selected
     */
    public final val selection = Selection(this, selectedIds)

    fun removeSelectionObserver(observer: SelectionObserver) = observers.unregisterObserver(observer)
    fun addSelectionObserver(observer: SelectionObserver) {
        observers.registerObserver(observer)
    }

    @CallSuper
    override fun onBindViewHolder(holder: VH, position: Int) {
        // Calls super so selected state is set on every bind; isIdSelected throws unless the
        // adapter has stable IDs.
        holder.itemView.isSelected = selection.isIdSelected(holder.itemId)
    }

    /**
     * Holds selected item ID's, and mutates this dataset as well as observers on mutation via
     * the [setSelectedAt] function.
     */
    class Selection(
        private val adapter: SelectionAdapter<*>,
        initialMapping: List<Long>
    ) : Iterable<Long> {

        /**
         * Keys are item IDs. A value is always true because deselection removes the key, and
         * duplicate initial IDs collapse into one.
         */
        private val selectedIds = LongSparseArray<Boolean>().apply {
            // Fill initial input
            initialMapping.forEach { id ->
                put(id, true)
            }
        }

        /**
         * Set the selected state of an item at [adapterPosition] and notify observers and indicate
         * that a position has been updated.
         *
         * @see setSelectedAt
         */
        fun selectPosition(adapterPosition: Int, isSelected: Boolean) {
            setSelectedAt(adapterPosition, isSelected, notify = true)
        }

        operator fun get(position: Int) = isIdSelected(adapter.getItemId(position))

        fun isEmpty() = selectedIds.isEmpty()

        /**
         * Yields selected IDs in ascending order, as LongSparseArray keeps its keys sorted.
         */
        override fun iterator(): kotlin.collections.Iterator<Long> = Iterator(selectedIds)

        /**
         * Iterates over the selected item IDs.
         */
        class Iterator(private val array: LongSparseArray<Boolean>) : kotlin.collections.Iterator<Long> {
            private var position: Int = 0
            override fun hasNext(): Boolean = position < array.size()

            override fun next(): Long = array.keyAt(position++)
        }

        fun isIdSelected(id: Long): Boolean = id.run {
            // NO_ID throws IllegalArgumentException; an adapter without stable IDs throws
            // IllegalStateException.
            require(this != RecyclerView.NO_ID)
            check(adapter.hasStableIds()) {
                "adapter must have stable IDs"
            }
        }.let { selectedIds.get(id, false) }

        /**
         * Observers are not told of this change; the adapter only rebinds everything once.
         */
        fun setSelectedPositions(adapterPositions: Collection<Int>) {
            selectedIds.clear()
            adapterPositions.forEach { setSelectedAt(it, true, notify = false) }
            adapter.notifyDataSetChanged()
        }

        /**
         * Sets the item at [adapterPosition]'s selection state to [selected]. The [notify] parameter
         * determines whether any [SelectionObserver] are notified and notifies the adapter that a
         * position has been updated and requires re-binding.
         */
        fun setSelectedAt(adapterPosition: Int, selected: Boolean, notify: Boolean) {
            // A negative position such as NO_POSITION throws before any lookup.
            require(adapterPosition >= 0)
            val id = adapter.getItemId(adapterPosition).also {
                check(it != RecyclerView.NO_ID && adapter.hasStableIds()) {
                    "adapter must have stable IDs"
                }
            }

            if (selected) {
                selectedIds.put(id, selected)
            } else {
                // Removed rather than stored as false, so the array size counts only selected
                // items and isEmpty stays correct.
                selectedIds.remove(id)
            }

            if (notify) {
                // Observers are told before the adapter rebinds the row.
                adapter.observers.notifySelectionChanged(adapterPosition, selected)
                adapter.notifyItemChanged(adapterPosition)
            }
        }

        /**
         * Clears the current selection and notifies any [SelectionObserver] that the selection
         * has been completely cleared. The [notifyAdapter] parameter indicates whether to notify
         * the observers and notify the adapter that the entire data set needs re-binding.
         */
        fun clearSelection(notifyAdapter: Boolean = true) {
            // Clearing an empty selection notifies nobody.
            if (!isEmpty()) {
                selectedIds.clear()
                // With notifyAdapter false, neither observers nor the adapter hear of the clear.
                if (notifyAdapter) {
                    adapter.observers.notifyAllCleared()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
