/*
 * Renders a flat list that mixes ParameterViewModel rows with PageInterface section headers,
 * choosing the row layout from each item's class. While the getting-started manual-data flow is
 * active, the row at position 1 uses a separate layout but binds the same way as other parameter
 * rows. Tapping a parameter row, or a header's menu, opens DataBottomSheetMenuFragment with a copy
 * of the whole list and a position in it. setItems swaps in a new list and redraws everything.
 */
package gardenor.ui.data.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import gardenor.R
import gardenor.api.model.SecureMessage
import gardenor.api.model.data.Company
import gardenor.api.model.data.PageInterface
import gardenor.di.Injectable
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.utils.getThemeColor
import gardenor.widget.CompositeBadgeView

class DataPreviewAdapter(
    private val activity: AppCompatActivity,
    dataParameters: List<Any>,
    private val company: Company
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Injectable {
    private val childViewType = 0
    private val groupViewType = 1
    private val manualViewType = 2
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    /**
     * Formats header dates with the device locale and default time zone, as day, short month name,
     * year and 24-hour time.
     */
    private val displayDateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault())
    /**
     * Holds the caller's list as passed until setItems replaces it with a copy.
     */
    private var items: List<Any> = dataParameters
    /**
     * Resolved lazily through the Injectable scope and read only in getItemViewType.
     */
    private val stateManager: GettingStartedStateManager by scope.inject()

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Ids come from each item's hashCode, so two items with equal hashes get the same id, which
     * stable ids do not expect.
     */
    override fun getItemId(position: Int) = items[position].hashCode().toLong()

    fun setItems(dataParameters: List<Any>) {
        // Copying means later changes to the caller's list do not alter what the adapter shows.
        items = ArrayList(dataParameters)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // manualViewType reaches the else branch: a different layout, but the same
            // ListItemViewHolder and binding.
            childViewType -> ListItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.data_preview_child_item,
                    parent,
                    false
                )
            )
            groupViewType -> ListSectionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.data_preview_group_item,
                    parent,
                    false
                )
            )
            else -> ListItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.data_preview_gt_child_item,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * For items [page, param, param] with the flow active, position 0 gives 1, position 1 gives 2
     * and position 2 gives 0. Any item that is not a ParameterViewModel counts as a header and is
     * cast to PageInterface when bound.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ParameterViewModel -> if (position == 1 && stateManager.isFlowActive(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA)) {
            manualViewType
        } else {
            childViewType
        }

        else -> groupViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListItemViewHolder -> {
                // The cast matches getItemViewType, which gives this holder only to
                // ParameterViewModel items.
                holder.bind(items[position] as ParameterViewModel)
            }

            is ListSectionViewHolder -> {
                holder.bind(items[position] as PageInterface)
            }
        }
    }

    private inner class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView = itemView.findViewById(R.id.dataPreviewLabel)
        private val valueView: TextView = itemView.findViewById(R.id.dataPreviewValue)
        private val separatorView: View = itemView.findViewById(R.id.dataPreviewChildSeparator)

        fun bind(parameter: ParameterViewModel) {
            labelView.text = parameter.label
            // A secure value shows its decrypted text once there is some; an empty decryptedValue
            // counts as not yet decrypted, so the hidden-password string appears.
            if (parameter.value is SecureMessage) {
                if (parameter.decryptedValue.isEmpty()) {
                    valueView.text = activity.resources.getString(R.string.password_hidden)
                } else {
                    valueView.text = parameter.decryptedValue
                }
            } else {
                valueView.text = parameter.value.toString()
            }

            // The separator appears only when a next row exists and is another parameter. For
            // [page, p1, p2, page2, p3], p1 shows it, while p2 and p3 hide it.
            if (adapterPosition + 1 < items.size && items[adapterPosition + 1] !is PageInterface) {
                separatorView.visibility = View.VISIBLE
            } else {
                separatorView.visibility = View.GONE
            }

            itemView.setOnClickListener {
                DataBottomSheetMenuFragment.newInstance(ArrayList(items), adapterPosition, company)
                    .show(activity.supportFragmentManager, "MODAL")
            }
        }
    }

    private inner class ListSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: CompositeBadgeView = itemView.findViewById(R.id.dataPreviewGroupIcon)
        private val infoView: TextView = itemView.findViewById(R.id.dataPreviewGroupInfo)
        private val menuView: ImageView = itemView.findViewById(R.id.dataPreviewGroupMenu)

        fun bind(page: PageInterface) {
            // Headers for pages that are not offline get the clock icon; offline pages get the
            // edit icon.
            if (!page.isOffline) {
                iconView.badge.icon = activity.getDrawable(R.drawable.ic_clock)
            } else {
                iconView.badge.icon = activity.getDrawable(R.drawable.ic_edit)
            }
            iconView.badge.color = activity.getThemeColor(R.attr.colorOnSurface100GrayHigh)
            infoView.text = displayDateFormat.format(page.date)
            menuView.setOnClickListener {
                // Offline pages open the menu at the row after the header, which is the group's
                // first parameter, and pass the company. Other pages pass the header's own
                // position and no company.
                if (page.isOffline) {
                    DataBottomSheetMenuFragment.newInstance(
                        ArrayList(items),
                        adapterPosition + 1,
                        company
                    )
                        .show(activity.supportFragmentManager, "MODAL")
                } else {
                    DataBottomSheetMenuFragment.newInstance(ArrayList(items), adapterPosition)
                        .show(activity.supportFragmentManager, "MODAL")
                }
            }
        }
    }

}
