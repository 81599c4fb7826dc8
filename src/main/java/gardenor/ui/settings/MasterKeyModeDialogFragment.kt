/*
 * Bottom sheet listing master key modes in a RecyclerView. A tap stores the chosen mode, clears
 * the decoder cache if the mode differs, updates the highlighted row, tells the host activity
 * through Contract and then dismisses the sheet shortly after.
 */
package gardenor.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.core.qualifier.TypeQualifier
import gardenor.R
import gardenor.di.android.scopeOf
import gardenor.security.lockscreen.MessageDecoderCache
import gardenor.settings.UserSettings
import gardenor.utils.Store
import gardenor.utils.getValue
import gardenor.utils.setValue
import gardenor.view.postDelayedAction

class MasterKeyModeDialogFragment : BottomSheetDialogFragment() {

    /**
     * Resolved when the fragment is constructed, using the mode type as the qualifier;
     * masterKeyMode reads and writes through this store.
     */
    private val modeStore: Store<UserSettings.MasterKeyMode> =
        scopeOf().get(TypeQualifier(UserSettings.MasterKeyMode::class))
    private var masterKeyMode by modeStore

    private val decoderCache: MessageDecoderCache by scopeOf().let { scope -> lazy { scope.get<MessageDecoderCache>() } }

    /**
     * Created on first access with the stored mode as its selection, which happens in
     * onViewCreated.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { ModeAdapter(masterKeyMode, ::onItemClick) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_dialog_recyclerview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.title).setText(R.string.settings_masterkey_title)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    /**
     * Tapping the row that is already selected skips the cache clear and the callback, and only
     * dismisses.
     */
    private fun onItemClick(mode: UserSettings.MasterKeyMode) {
        // Clear decoder cache when masterKeyMode has changed
        if (mode != masterKeyMode) decoderCache.clear()

        masterKeyMode = mode
        // Comparing with the adapter's selection rather than the old stored value decides whether
        // the row highlight and the activity callback need updating.
        if (masterKeyMode != adapter.selection) {
            adapter.selection = masterKeyMode

            (activity as? Contract)?.onMasterKeyModeChanged(masterKeyMode)
        }

        // Dismissal waits 50 ms, so the new highlight has time to draw before the sheet closes.
        requireView().postDelayedAction(50) { dismiss() }
    }

    /**
     * Host activities that do not implement this are not told about the change; the store is still
     * written.
     */
    interface Contract {
        fun onMasterKeyModeChanged(newMode: UserSettings.MasterKeyMode)
    }
}
