/*
 * Builds the two getting-started congratulation dialogs, one for adding data and one for blocking
 * trackers. Each is returned as a configured GenericDialogBuilder that the caller still has to
 * build or show. Neither sets cancel text, so only the positive button is revealed.
 */
package gardenor.ui.common

import android.content.Context
import gardenor.R

object CongratDialogs {

    /**
     * Pairs the data icon with the getting-started mini icon. The mini badge gets the green
     * success style because isError defaults to false.
     */
    fun createDataCongratsDialog(context: Context): GenericDialogBuilder {
        return GenericDialogBuilder(context).apply {
            setTitleRes(R.string.gettingstarted_add_data_congrats_title)
            setDescriptionRes(R.string.gettingstarted_add_data_congrats_description)
            setIcons(R.drawable.ic_data, R.drawable.ic_getting_started)
            setPositiveButton(
                R.string.gettingstarted_add_data_congrats_button,
                R.drawable.background_button_data_main,
                R.color.csl_on_data
            )
        }
    }

    fun createTrackersCongratsDialog(context: Context): GenericDialogBuilder {
        return GenericDialogBuilder(context).apply {
            setTitleRes(R.string.gettingstarted_block_trackers_congrats_title)
            setDescriptionRes(R.string.gettingstarted_block_trackers_congrats_description)
            setIcons(R.drawable.ic_tracker, R.drawable.ic_getting_started)
            setPositiveButton(
                R.string.gettingstarted_block_trackers_congrats_button,
                R.drawable.background_button_main,
                R.color.csl_on_primary
            )
        }
    }
}
