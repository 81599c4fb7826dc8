/*
 * Shows each sender of an alias as a row with its address, host, message count and an on/off
 * switch, and reports switch flips to a listener. Replacing the senders list or changing enabled
 * rebinds every row. The switch is on when the sender is not blocked, so the listener receives the
 * inverse of the switch state.
 */
package gardenor.ui.alias.preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import gardenor.R

class AliasPreviewAdapter(
    val context: Context,
    private val listener: Listener,
    senders: List<Sender> = emptyList()
) : RecyclerView.Adapter<AliasPreviewAdapter.ListItemViewHolder>() {

    interface Listener {
        fun onSenderToggled(senderId: Long, blocked: Boolean)
    }

    init {
        // Item ids come from senderId, so each sender id in the list is expected to be distinct
        // for stable ids to hold.
        setHasStableIds(true)
    }

    /**
     * Assigning a new list refreshes the whole list.
     */
    var senders by Delegates.observable(senders) { _, _, _ ->
        notifyDataSetChanged()
    }

    var enabled: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = senders.size

    override fun onBindViewHolder(viewHolder: ListItemViewHolder, position: Int) =
        viewHolder.bind(senders[position])

    override fun getItemId(position: Int) = senders[position].senderId

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) = ListItemViewHolder(
        LayoutInflater.from(viewGroup.context).inflate(R.layout.item_alias_preview_sender, viewGroup, false)
    )

    open inner class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val fromView = itemView.findViewById<TextView>(R.id.aliasPreviewSenderFromValue)
        private val viaView = itemView.findViewById<TextView>(R.id.aliasPreviewSenderViaValue)
        private val countView = itemView.findViewById<TextView>(R.id.aliasPreviewSenderEmailCount)
        private val stateSwitch = itemView.findViewById<SwitchCompat>(R.id.aliasPreviewSenderState)

        fun bind(sender: Sender) {
            // A null or empty sender address falls back to the unknown-sender text.
            fromView.text =
                if (sender.fromAddress.isNullOrEmpty()) context.resources.getString(R.string.alias_unknow_sender)
                else sender.fromAddress
            viaView.text = sender.host
            // Uses the plural string only for counts above one, so a count of 0 or 1 gets the
            // singular form.
            countView.text =
                if (sender.receivedCount > 1) countView.context.resources
                    .getString(R.string.aliasmanager_email_plural, sender.receivedCount)
                else countView.context.resources.getString(R.string.aliasmanager_email, sender.receivedCount)
            stateSwitch.isEnabled = enabled
            // Removing the old listener first stops the isChecked assignment from firing a
            // callback meant for the recycled row's previous sender.
            stateSwitch.setOnCheckedChangeListener(null)
            stateSwitch.isChecked = !sender.isBlocked
            stateSwitch.setOnCheckedChangeListener { _, checked ->
                listener.onSenderToggled(
                    sender.senderId,
                    !checked
                )
            }
        }

    }
}
