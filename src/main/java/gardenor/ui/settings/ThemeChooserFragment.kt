/*
 * Bottom sheet that lists themes through ThemeAdapter, starting from the stored theme. Tapping a
 * different theme saves it in UserSettings and moves the adapter highlight. It then restarts the
 * task with HomeActivity at the bottom and the host activity's own intent on top. Every tap,
 * changed or not, then closes the sheet after a 50 ms delay.
 */
package gardenor.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.TaskStackBuilder
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import gardenor.R
import gardenor.di.android.inject
import gardenor.settings.UserSettings
import gardenor.ui.home.HomeActivity
import gardenor.view.postDelayedAction

class ThemeChooserFragment : BottomSheetDialogFragment() {

  private val userSettings by inject<UserSettings>()

  /**
   * Built lazily, so userSettings.theme is read only when onViewCreated first attaches the list.
   * NONE is enough because it is only touched from view callbacks.
   */
  private val adapter by lazy(LazyThreadSafetyMode.NONE) {
    ThemeAdapter(userSettings.theme) { onItemClick(it) }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) = inflater.inflate(R.layout.fragment_dialog_recyclerview, container, false)

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {

    requireView().findViewById<TextView>(R.id.title).text = "THEME"
    val list = requireView().findViewById<RecyclerView>(R.id.list)
    list.adapter = adapter

  }

  private fun onItemClick(theme: UserSettings.Theme) {

    // Tapping the theme already in use skips saving and the restart, and only closes the sheet.
    if (theme != userSettings.theme) {

      userSettings.theme = theme

      adapter.selection = theme

      // Restart the task so the new theme is applied to the whole stack
      TaskStackBuilder.create(requireActivity())
        .addNextIntent(
          Intent(
            requireContext(),
            HomeActivity::class.java
          )
        )
        .addNextIntent(requireActivity().intent)
        .startActivities()

    }

    // Runs for both branches, so any tap dismisses the sheet.
    requireView().postDelayedAction(50) {
      dismiss()
    }

  }

}
