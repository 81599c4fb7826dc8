/*
 * Shows the sort options in a list, highlights the selected one and reports each change through
 * onSelection. Tapping a row selects a different option. Tapping the selected option instead
 * replaces it with a copy in the opposite direction, turns the arrow, and then selects that copy.
 * setSelection is the single place where the selection changes: it calls the callback and then
 * rebinds every row.
 */
package gardenor.ui.alias.manager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gardenor.R
import gardenor.view.invisible
import gardenor.view.show
import gardenor.widget.setOnDebouncedClickListener

internal class SortAdapter(currentSelection: Sort, values: Collection<Sort>, private val onSelection: (Sort) -> Unit) :
    RecyclerView.Adapter<SortAdapter.ViewHolder>() {

    /**
     * A private copy of the options, so that flipping a direction can replace an entry without
     * touching the caller's collection.
     */
    private val items = ArrayList(values)
    private var selection = currentSelection

    init {
        setHasStableIds(true)
    }

    fun getSelection() = selection

    /**
     * Equal sorts are ignored, so the callback fires only on a real change; a flipped copy is not
     * equal to the original, so it does count as a change.
     */
    fun setSelection(sort: Sort) {
        if (selection != sort) {
            selection = sort
            onSelection.invoke(sort)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = items.size

    /**
     * Sort supports copy, so its hashCode includes isAscending, and flipping the direction gives
     * the row a new id.
     */
    override fun getItemId(position: Int) = items[position].hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_managers_sort, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView = view.findViewById<TextView>(android.R.id.text1)
        private val iconView = view.findViewById<ImageView>(android.R.id.icon)
        private val ascendingView = view.findViewById<ImageView>(R.id.iconAscending)

        fun bind(sort: Sort) {
            itemView.setOnDebouncedClickListener {
                // Tapping the current sort flips its direction; tapping another one selects it
                if (sort == getSelection()) {
                    // The item is replaced before the animation starts so that the end action
                    // reads and selects the flipped copy.
                    items[adapterPosition] = sort.copy(isAscending = !sort.isAscending)
                    // A half turn over 200 ms, which matches the resting rotations set below: 0
                    // for ascending and 180 for descending.
                    ascendingView.animate().rotationBy(180F).setDuration(200).withEndAction {
                        setSelection(items[adapterPosition])
                    }.start()
                } else {
                    setSelection(items[adapterPosition])
                }
            }

            // Only the selected row shows the direction arrow.
            if (sort == getSelection()) {
                ascendingView.show()
            } else {
                ascendingView.invisible()
            }
            // The rotation is still set on every row from that item's own direction.
            ascendingView.rotation = if (sort.isAscending) 0F else 180F

            // Marks the row as selected when it holds the current sort.
            itemView.isSelected = sort == getSelection()

            titleView.setText(
                when (sort.type) {
                    Sort.Type.BY_COMPANY -> R.string.aliasmanager_sort_item1
                    Sort.Type.BY_EMAIL_RECEIVED -> R.string.aliasmanager_sort_item2
                    Sort.Type.BY_DATE -> R.string.aliasmanager_sort_item3
                }
            )
            iconView.setImageResource(
                when (sort.type) {
                    Sort.Type.BY_COMPANY -> R.drawable.ic_companies
                    Sort.Type.BY_EMAIL_RECEIVED -> R.drawable.ic_mail
                    Sort.Type.BY_DATE -> R.drawable.ic_clock
                }
            )
        }
    }
}
