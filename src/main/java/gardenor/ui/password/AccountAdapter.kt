/*
 * Lists accounts in a RecyclerView, showing each account's name, username, password-strength color
 * and company badge, with optional multi-selection through the `selection` inherited from
 * SelectionAdapter. The single `listener` is checked by safe cast against two sub-interfaces, so
 * it can receive item clicks, view-holder lifecycle callbacks, both or neither. Replacing `items`
 * drops the selection and rebinds every row, and row ids come from each account's id so the
 * RecyclerView can track rows across changes.
 */
package gardenor.ui.password

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import gardenor.R
import gardenor.api.model.data.Account
import gardenor.api.model.data.PasswordStrength
import gardenor.ui.password_generator.strengthColor
import gardenor.utils.ImageLoader
import gardenor.widget.CompositeBadgeView
import gardenor.widget.SelectionAdapter

class AccountAdapter(
    val context: Context,
    private val imageLoader: ImageLoader,
    @LayoutRes private val layoutResId: Int,
    val listener: Listener,
    val isSelectable: Boolean,
    items: List<Account> = emptyList()
) : SelectionAdapter<AccountAdapter.ViewHolder>() {

    /**
     * Selected positions refer to the old list, so the selection is cleared before the full
     * refresh; otherwise the new rows at those positions would appear selected.
     */
    var items: List<Account> = items
        set(value) {
            field = value
            selection.clearSelection()
            notifyDataSetChanged()
        }

    init {
        // Ids come from getItemId, that is Account.id, so ids should be unique within `items` for
        // stable ids to hold.
        setHasStableIds(true)
    }

    /**
     * Marker type only: every call site casts it with `as?` to ItemClickListener or
     * ViewHolderListener and does nothing if the cast fails.
     */
    interface Listener

    interface ItemClickListener : Listener {
        fun onItemClick(item: Account, position: Int)
    }

    interface ViewHolderListener : Listener {
        fun onViewHolderCreated(adapter: AccountAdapter, holder: ViewHolder)
        fun onViewHolderBound(adapter: AccountAdapter, holder: ViewHolder, item: Account)
        fun onViewHolderAttached(adapter: AccountAdapter, holder: ViewHolder) {}
    }

    override fun getItemCount() = items.size
    fun getItem(position: Int) = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(layoutResId, parent, false)
        )


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(getItem(position))
    }

    /**
     * Only ViewHolderListener receives attach events, and its default body does nothing.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        (listener as? ViewHolderListener)?.onViewHolderAttached(this, holder)
    }

    override fun getItemId(position: Int) = getItem(position).id

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iconView: CompositeBadgeView = itemView.findViewById(R.id.home_company_icon)
        private val companyNameView: TextView = itemView.findViewById(R.id.home_company_name)
        /**
         * Nullable because the layout passed as layoutResId may lack this view; binding then skips
         * the strength color and description.
         */
        private val strengthView: TextView? = itemView.findViewById(R.id.home_company_data_strength)
        private val dataNameView: TextView = itemView.findViewById(R.id.home_data_name)

        /**
         * Reads the holder's current position each time, so on a holder with NO_POSITION (-1)
         * getItem throws an index error.
         */
        val account: Account
            get() = getItem(adapterPosition)

        init {
            // The row click listener is installed only when a click would select or reach an
            // ItemClickListener.
            if (isSelectable || listener is ItemClickListener) {
                itemView.setOnClickListener {
                    // NO_POSITION occurs while a row is being removed or before layout, when there
                    // is no item to act on.
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // While a selection is active, a click toggles the item instead of opening it
                    if (isSelectable && !selection.isEmpty()) {
                        selection.selectPosition(adapterPosition, !selection[adapterPosition])
                    } else {
                        (listener as? ItemClickListener)?.onItemClick(getItem(adapterPosition), adapterPosition)
                    }
                }
            }

            if (isSelectable) {
                iconView.setOnClickListener {
                    selection.selectPosition(adapterPosition, !selection[adapterPosition])
                }
            }

            (listener as? ViewHolderListener)?.onViewHolderCreated(this@AccountAdapter, this)


            if (isSelectable) {
                // A long press toggles the row and returns true to consume the event; once
                // anything is selected, plain row clicks toggle too instead of opening.
                itemView.setOnLongClickListener {
                    selection.selectPosition(adapterPosition, !selection[adapterPosition])
                    true
                }
            }
        }

        fun bind(item: Account) {
            companyNameView.text = item.name
            dataNameView.text = item.username
            strengthView?.setTextColor(item.score.strengthColor(context))
            imageLoader.loadCompanyBadge(item.company, iconView)

            // Any other strength maps to null, which also clears a description left over from the
            // account this recycled row showed before.
            strengthView?.contentDescription = when (item.score) {
                PasswordStrength.WEAK   -> context.getString(R.string.a11y_passwordmanager_weakpassword)
                PasswordStrength.GOOD   -> context.getString(R.string.a11y_passwordmanager_goodpassword)
                PasswordStrength.STRONG -> context.getString(R.string.a11y_passwordmanager_strongpassword)
                else                    -> null
            }

            (listener as? ViewHolderListener)?.onViewHolderBound(this@AccountAdapter, this, item)
        }
    }
}
