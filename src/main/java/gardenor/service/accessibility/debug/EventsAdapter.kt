/*
 * Shows a running log of accessibility events in a RecyclerView. The owner appends items with
 * addEvent or wipes them with clearEvents, and each row shows the event type, a label from the
 * item's data and a time. Holder is an inner class so that bind can read the previous entry in
 * events and print the gap to it instead of a clock time.
 */
package gardenor.service.accessibility.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import gardenor.R
import gardenor.view.setClickAction

internal class EventsAdapter(
    private val onClick: (AccessibilityDebugPanelView.Item) -> Unit
) : RecyclerView.Adapter<EventsAdapter.Holder>() {

    /**
     * Between clears the list grows only at its end, which is why addEvent can report the insert
     * at the last index.
     */
    private val events = ArrayList<AccessibilityDebugPanelView.Item>()

    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)

    fun clearEvents() {
        events.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(events[position])
    }
    override fun getItemCount() = events.size

    fun addEvent(item: AccessibilityDebugPanelView.Item) {
        events += item
        notifyItemInserted(events.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent)
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        constructor(parent: ViewGroup) : this(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_accessibility_debug_event,
                parent,
                false
            )
        )

        private val typeView: TextView = view.findViewById(com.gardenor.application.R.id.type)
        private val descriptionView: TextView = view.findViewById(com.gardenor.application.R.id.description)
        private val timeView: TextView = view.findViewById(R.id.time)

        fun bind(item: AccessibilityDebugPanelView.Item) {
            typeView.text = AccessibilityEvent.eventTypeToString(item.event)
            // Prefers the ID entry, then CLASS; if neither is present, the null is printed as the
            // text null.
            descriptionView.text = (item.data["ID"] ?: item.data["CLASS"]).toString()
            // A row within one second of the previous row shows the gap: previous at 12:00:00.000
            // and this at 12:00:00.250 gives "+ 250 ms", while the first row or a 1500 ms gap
            // shows the clock time, such as 12:00:01.500.
            timeView.text =
                if (adapterPosition != 0 && item.date.time - events[adapterPosition - 1].date.time <= 1000)
                    "+ ${item.date.time - events[adapterPosition - 1].date.time} ms"
                else
                    timeFormat.format(item.date)
            itemView.setClickAction { onClick(item) }
        }
    }
}
