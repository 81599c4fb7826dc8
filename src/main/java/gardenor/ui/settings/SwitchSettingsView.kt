/*
 * Settings row whose widget is a platform Switch from settings_view_switch, with no attributes
 * beyond the base row.
 */
package gardenor.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch
import gardenor.R

class SwitchSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbstractSettingsView<Switch>(
    context,
    R.layout.settings_view_switch,
    attrs
)
