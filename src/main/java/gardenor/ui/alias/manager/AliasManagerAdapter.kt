/*
 * Shows alias rows in a RecyclerView and lets the user select them through the `selection` object
 * inherited from `SelectionAdapter`. Each row shows the company name, the alias email, a received
 * count, a status colour and a company badge. Giving `aliases` a new list clears the selection and
 * redraws every row. Item ids come from each model's `id`. A tap opens the alias preview only
 * while nothing is selected; otherwise taps, long presses and badge taps all toggle the row's
 * selection.
 */
package gardenor.ui.alias.manager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import gardenor.R
import gardenor.ui.alias.preview.AliasPreviewActivity
import gardenor.utils.ImageLoader
import gardenor.widget.CompositeBadgeView
import gardenor.widget.SelectionAdapter

class AliasManagerAdapter(val imageLoader: ImageLoader,
		aliases: List<AliasManagerModel> = listOf()) : SelectionAdapter<AliasManagerAdapter.ViewHolder>() {

	/**
	 * A new list clears the selection first, because selected positions would otherwise point at
	 * rows of the old list; then every row is rebound.
	 */
	var aliases: List<AliasManagerModel> by Delegates.observable(aliases) { _, _, _ ->
		selection.clearSelection()
		notifyDataSetChanged()
	}

	init {
		// Stable ids come from `getItemId`, so each alias `id` in the list must be distinct.
		setHasStableIds(true)
	}

	override fun getItemId(position: Int): Long = aliases[position].id

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(R.layout.alias_manager_item, parent)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		super.onBindViewHolder(holder, position)
		holder.bind(aliases[position])
	}

	override fun getItemCount(): Int = aliases.size

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val companyNameView: TextView = itemView.findViewById(R.id.aliasManagerCompanyName)
		private val aliasView: TextView = itemView.findViewById(R.id.aliasManagerAlias)
		private val countView: TextView = itemView.findViewById(R.id.aliasManagerCount)
		private val blockedView: TextView = itemView.findViewById(R.id.aliasManagerBlocked)
		private val companyIconView: CompositeBadgeView = itemView.findViewById(R.id.aliasManagerCompanyIcon)

		constructor(@LayoutRes layout: Int, viewGroup: ViewGroup): this(
				LayoutInflater.from(viewGroup.context).inflate(layout, viewGroup, false)
		)

		fun bind(alias: AliasManagerModel) {
			itemView.setOnLongClickListener {
				// `adapterPosition` is read when the click happens, not when the row is bound, so
				// a row that has moved since binding still toggles its current position.
				selection.selectPosition(adapterPosition, !selection[adapterPosition])
				true
			}
			itemView.setOnClickListener {
				// While any row is selected, a tap extends or shrinks the selection instead of
				// opening the preview.
				if (selection.isEmpty()) {
					AliasPreviewActivity.startFromModel(itemView.context, alias)
				}
				else {
					selection.selectPosition(adapterPosition, !selection[adapterPosition])
				}
			}
			companyIconView.setOnClickListener {
				selection.selectPosition(adapterPosition, !selection[adapterPosition])
			}
			companyNameView.text = alias.company.name
			aliasView.text = alias.email
			blockedView.setTextColor(alias.color(blockedView.context))
			// Only counts above 1 use the plural string, so both 0 and 1 use the singular one.
			countView.text = if (alias.received > 1)
				countView.context.resources.getString(R.string.aliasmanager_email_plural, alias.received)
			else
				countView.resources.getString(R.string.aliasmanager_email, alias.received)

			imageLoader.loadCompanyBadge(alias.company, companyIconView)
		}
	}
}
