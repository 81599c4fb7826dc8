/*
 * Adapter that shows one row per master key mode with a title and a description, highlights the
 * row equal to selection and calls onSelect with the tapped mode. Changing selection rebinds every
 * row, so exactly one row stays marked.
 */
package gardenor.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gardenor.R
import gardenor.settings.UserSettings
import gardenor.view.setClickAction

class ModeAdapter(
    currentSelection: UserSettings.MasterKeyMode,
    private val onSelect: (UserSettings.MasterKeyMode) -> Unit
) : RecyclerView.Adapter<ModeAdapter.ViewHolder>() {

    /**
     * Rows follow the enum's declaration order; position n shows the n-th constant.
     */
    private val modes = UserSettings.MasterKeyMode.values()

    override fun getItemCount() = modes.size

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(group.context)
            .inflate(R.layout.dialog_item2, group, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(modes[position])
    }

    /**
     * Starts from the constructor value; each assignment refreshes the whole list, even if the
     * value is unchanged.
     */
    var selection: UserSettings.MasterKeyMode = currentSelection
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Inner so that bind can read selection and onSelect from the adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView = view.findViewById<TextView>(android.R.id.text1)
        private val descriptionView = view.findViewById<TextView>(android.R.id.text2)

        fun bind(mode: UserSettings.MasterKeyMode) {
            // The click action is reset on every bind, so a recycled holder reports the mode it
            // now shows rather than an earlier one.
            itemView.setClickAction { onSelect(mode) }
            // Selection uses enum equality, so only the row matching the selected constant shows
            // as selected.
            itemView.isSelected = (mode == selection)

            // Each constant maps to its own title and description pair; a new mode needs its own
            // branch here to get text.
            when (mode) {
                UserSettings.MasterKeyMode.STARTUP -> {
                    titleView.setText(R.string.settings_masterkey_subtitle_launch)
                    descriptionView.setText(R.string.settings_masterkey_description_launch)
                }

                UserSettings.MasterKeyMode.ACTION -> {
                    titleView.setText(R.string.settings_masterkey_subtitle_actions)
                    descriptionView.setText(R.string.settings_masterkey_description_actions)
                }

                UserSettings.MasterKeyMode.EVERYTIME -> {
                    titleView.setText(R.string.settings_masterkey_subtitle_launchandactions)
                    descriptionView.setText(R.string.settings_masterkey_description_launchandactions)
                }
            }
        }
    }
}
