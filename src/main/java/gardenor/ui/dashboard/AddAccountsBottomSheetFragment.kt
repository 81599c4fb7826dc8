/*
 * Bottom sheet offering two ways to add accounts. One button opens AccountPreviewActivity through
 * its start helper, and the other launches ImportAccountsActivity with an explicit intent.
 */
package gardenor.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_dashboard_add_accounts_dialog.*
import gardenor.R
import gardenor.ui.import_.ImportAccountsActivity
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.widget.setOnDebouncedClickListener

class AddAccountsBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_dashboard_add_accounts_dialog, container, false)

    /**
     * Listeners are attached here because the synthetic view references resolve only once the
     * inflated view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        addAccountButton
            .setOnDebouncedClickListener {
                AccountPreviewActivity.start(requireContext())
                // The sheet is dismissed right after the activity starts, so it is no longer
                // showing when the user comes back.
                dismiss()
            }
        importAccountsButton
            .setOnDebouncedClickListener {
                val activity = requireActivity()
                activity.startActivity(Intent(activity, ImportAccountsActivity::class.java))
                dismiss()
            }
    }
}
