/*
 * Shows every UserSettings.Theme value as one row, marks the row equal to selection as selected,
 * and passes a tapped theme to onSelect. The adapter never changes selection itself, so the caller
 * must assign it to move the highlight.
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

internal class ThemeAdapter(
  currentSelection: UserSettings.Theme,
  private val onSelect: (theme: UserSettings.Theme) -> Unit
) : RecyclerView.Adapter<ThemeAdapter.ViewHolder>() {

  private val themes = UserSettings.Theme.values()

  /**
   * Setting this rebinds every row, because both the old and the new selected row need their
   * isSelected state refreshed.
   */
  var selection: UserSettings.Theme = currentSelection
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun getItemCount() = themes.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
    LayoutInflater.from(parent.context)
      .inflate(R.layout.dialog_item2, parent, false)
  )

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(themes[position])
  }

  internal inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(android.R.id.text1)

    fun bind(theme: UserSettings.Theme) {
      itemView.setClickAction {
        onSelect(theme)
      }
      // Reads selection at bind time, so a row shows the new highlight only after a rebind.
      itemView.isSelected = theme == selection
      // Shows the raw enum constant name.
      title.text = theme.name
    }

  }

}
