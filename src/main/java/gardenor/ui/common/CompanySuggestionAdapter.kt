/*
 * Feeds a dropdown list of companies and filters it by name. items starts as the full companies
 * list; the inner Filter builds matches from companies, and publishResults swaps them into items,
 * which getCount, getItem and getView read. Each row view keeps a Holder in its tag, and the
 * Holder writes the company name into android.R.id.text1 of the row layout.
 */
package gardenor.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.LayoutRes
import gardenor.R
import gardenor.api.model.data.CompanyInterface

class CompanySuggestionAdapter(
    context: Context,
    val companies: List<CompanyInterface>,
    @LayoutRes private val layout: Int = R.layout.dropdown_company
) : BaseAdapter(), Filterable {

    private val inflater by lazy { LayoutInflater.from(context) }
    private val filter by lazy { Filter() }

    private var items = companies

    override fun getCount() = items.size

    override fun getFilter(): android.widget.Filter = filter

    /**
     * Ids come from the name's hash, so companies with the same name share an id.
     */
    override fun getItemId(position: Int) = items[position].name.hashCode().toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled views reuse the Holder stored in their tag; only newly inflated rows create
        // one.
        val view = convertView ?: inflater.inflate(layout, parent, false).apply {
            tag = Holder(this)
        }

        (view.tag as Holder).bind(getItem(position))

        return view
    }

    override fun getItem(position: Int) = items[position]

    private inner class Filter : android.widget.Filter() {

        /**
         * Gives the text a selected result turns into; anything that is not a CompanyInterface
         * becomes an empty string.
         */
        override fun convertResultToString(resultValue: Any?) =
            (resultValue as? CompanyInterface)?.name ?: ""

        /**
         * Matches case-insensitive substrings against the full companies list rather than the
         * current items, so both narrowing and widening a query work; "acme" matches "ACME Ltd".
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            return FilterResults().apply {
                val filteredCompanies = ArrayList<CompanyInterface>()
                for (company in companies) {
                    val companyName = company.name
                    if (companyName.contains(constraint, true)) {
                        filteredCompanies += company
                    }
                }

                values = filteredCompanies
                count = filteredCompanies.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Null results or null values restore the full list; an empty match list calls
            // notifyDataSetInvalidated instead of notifyDataSetChanged.
            items = (results?.values ?: companies) as List<CompanyInterface>

            if (items.isNotEmpty()) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

    private class Holder(view: View) {

        private val textView = view.findViewById<TextView>(android.R.id.text1)

        fun bind(ci: CompanyInterface) {
            textView.text = ci.name
        }
    }

}
