/*
 * Shows companies as rows with a name and a badge image, on top of the selection state that
 * SelectionAdapter provides. A long press or a tap on the badge toggles that row's selection. A
 * plain tap opens the company's preview only while nothing is selected; otherwise it also toggles
 * selection. Assigning a new list clears the selection and redraws every row.
 */
package gardenor.ui.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import gardenor.R
import gardenor.api.model.data.Company
import gardenor.ui.data.editor.DataPreview
import gardenor.utils.ImageLoader
import gardenor.widget.CompositeBadgeView
import gardenor.widget.SelectionAdapter

class DataManagerAdapter(private val imageLoader: ImageLoader, companies: List<Company> = emptyList()) :
    SelectionAdapter<DataManagerAdapter.ViewHolder>() {

    /**
     * Setting the list clears the selection because the selected positions referred to rows of the
     * old list.
     */
    var companies: List<Company> by Delegates.observable(companies) { _, _, _ ->
        selection.clearSelection()
        notifyDataSetChanged()
    }

    init {
        // Item ids come from Company.id in getItemId, so two companies sharing an id would break
        // RecyclerView's stable-id matching.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = companies.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(companies[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.data_manager_item,
            parent,
            false
        )
    )

    override fun getItemId(position: Int) = companies[position].id

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val companyName: TextView = itemView.findViewById(R.id.dataManagerCompanyName)
        private val companyIcon: CompositeBadgeView = itemView.findViewById(R.id.dataManagerCompanyIcon)

        fun bind(company: Company) {
            // adapterPosition is read when the click happens, not when the row is bound, so
            // toggling stays correct after rows move.
            itemView.setOnLongClickListener {
                selection.selectPosition(adapterPosition, !selection.get(adapterPosition))
                true
            }

            itemView.setOnClickListener {
                // An empty selection means the list is not in selection mode, so a tap opens the
                // preview; once any row is selected, taps extend or shrink the selection instead.
                if (selection.isEmpty()) {
                    DataPreview.start(itemView.context, company)
                } else {
                    selection.selectPosition(adapterPosition, !selection.get(adapterPosition))
                }
            }

            companyIcon.setOnClickListener {
                selection.selectPosition(adapterPosition, !selection.get(adapterPosition))
            }

            companyName.text = company.name
            imageLoader.loadCompanyBadge(company, companyIcon)
        }
    }
}
