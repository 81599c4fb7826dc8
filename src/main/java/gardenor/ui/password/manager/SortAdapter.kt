/*
 * Shows a list of Sort choices and lets the user pick one or flip its direction. Each row binds
 * from the adapter's own copy of the values. Tapping another row assigns selection, while tapping
 * the selected row stores a reversed copy, spins its arrow, and only then assigns it. Assigning a
 * different selection reports it through onSelection and rebinds every row.
 */
package gardenor.ui.password.manager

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

internal class SortAdapter(
	currentSelection: Sort,
	values: Collection<Sort>,
	private val onSelection: (Sort) -> Unit
) : RecyclerView.Adapter<SortAdapter.ViewHolder>()
{
	inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
	{
		private val titleView = view.findViewById<TextView>(android.R.id.text1)
		private val iconView = view.findViewById<ImageView>(android.R.id.icon)
		private val ascendingIcon = view.findViewById<ImageView>(R.id.iconAscending)
		
		fun bind(sort: Sort)
		{
			itemView.setOnDebouncedClickListener {
				if (sort == selection)
				{
					// Tapping the current sort flips its direction
					items[adapterPosition] = sort.copy(isAscending = !sort.isAscending)
					// The flipped copy becomes the selection only when the half turn ends, so the
					// setter's rebind comes after the arrow already points the new way.
					ascendingIcon
						.animate()
						.rotationBy(180f)
						.setDuration(200L)
						.withEndAction { selection = items[adapterPosition] }
						.start()
				}
				else selection = items[adapterPosition]
			}
			
			if (sort == selection) ascendingIcon.show()
			else ascendingIcon.invisible()
			// Absolute rotation is 0 for ascending and 180 for descending, which matches the half
			// turn the flip animation adds.
			ascendingIcon.rotation = if (sort.isAscending) 0f else 180f
			itemView.isSelected = (sort == selection)
			
			titleView.setText(
				when (sort.type)
				{
					Sort.Type.BY_COMPANY -> R.string.passwordmanager_sort_item1
					Sort.Type.BY_USER -> R.string.passwordmanager_sort_item2
					Sort.Type.BY_DATE -> R.string.passwordmanager_sort_item3
					Sort.Type.BY_PASSWORD -> R.string.passwordmanager_sort_item4
				} // when (sort.type)
			) // titleView.setText()
			
			iconView.setImageResource(
				when (sort.type)
				{
					Sort.Type.BY_COMPANY -> R.drawable.ic_companies
					Sort.Type.BY_USER -> R.drawable.ic_account
					Sort.Type.BY_DATE -> R.drawable.ic_clock
					Sort.Type.BY_PASSWORD -> R.drawable.ic_password
				} // when (sort.type)
			) // iconView.setImageResource()
		} // fun bind()
	} // inner class ViewHolder
	
	///
	
	private val items = ArrayList(values)
	
	var selection = currentSelection
		set(selection)
		{
			// Assigning an equal Sort does nothing, so onSelection fires only on a real change,
			// including a direction flip.
			if (selection == field) return
			field = selection
			onSelection(selection)
			notifyDataSetChanged()
		} // set(selection)
	
	///
	
	init
	{
		setHasStableIds(true)
	} // init
	
	override fun getItemCount() = items.size
	
	override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ViewHolder
	{
		val view = LayoutInflater.from(group.context).inflate(R.layout.item_managers_sort, group, false)
		return ViewHolder(view)
	} // fun onCreateViewHolder()
	
	/**
	 * Ids come from each Sort's hashCode, since stable ids were enabled in init.
	 */
	override fun getItemId(position: Int) = items[position].hashCode().toLong()
	
	override fun onBindViewHolder(holder: ViewHolder, position: Int)
	{
		holder.bind(items[position])
	} // fun onBindViewHolder()
} // private class SortAdapter
