/*
 * Bottom sheet with a single switch tied to GlobalSettings: it shows the stored
 * accessibility-debugger flag when the view is created and writes it back on every toggle.
 */
package gardenor.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import gardenor.R
import gardenor.di.android.scopeOf
import gardenor.settings.GlobalSettings

class DebugDialogFragment : BottomSheetDialogFragment() {

    /**
     * scopeOf() is called when the fragment is constructed, but GlobalSettings is only fetched
     * from that scope on first use.
     */
    private val settings: GlobalSettings by scopeOf().let { scope -> lazy { scope.get<GlobalSettings>() } }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_debug, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // check status
        (requireView().findViewById<SwitchSettingsView>(R.id.accessibilityDebugger).widget).isChecked =
            settings.isAccessibilityDebuggerEnabled

        // on toggle action
        requireView().findViewById<SwitchSettingsView>(R.id.accessibilityDebugger).widget.setOnCheckedChangeListener { _, checked ->
            settings.isAccessibilityDebuggerStarted = true;

            // The started flag is set on every toggle, even when switching off. The switch is
            // checked before the listener is attached, so loading the stored value does not write
            // it back.
            settings.isAccessibilityDebuggerEnabled = checked
        }
    }
}
