/*
 * Bottom sheet menu that acts on one or more data parameters from a list shared with the hosting
 * activity's interactor. When a company is passed, it works on the single parameter item at the
 * given position. Without one, it works on the run of parameter items that follow that position.
 * bindParameterViews first collects the targets into dataParameters and reveals the matching
 * buttons. Show, copy, edit and delete go through master password authentication, with copyPending
 * and editPending choosing what happens next. Results are written back into items and sent to the
 * interactor, which is listened to only while the fragment is resumed; most interactor callbacks
 * close the sheet.
 */
package gardenor.ui.data.editor

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.gardenor.common.widget.NotificationToast
import kotlinx.android.synthetic.main.data_preview_bottom_sheet_menu.*
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.EditDataEvent
import gardenor.analytics.Screen
import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.data.Company
import gardenor.api.model.data.ParameterUpdateRequest
import gardenor.di.android.scopeOf
import gardenor.exception.GardenorSecurityException
import gardenor.security.ClipboardSecureManager
import gardenor.security.MessageDecoder
import gardenor.security.MessageEncoder
import gardenor.ui.data.generator.GenerateDataActivity
import gardenor.ui.mpf.MasterPasswordAuthenticationDialog
import gardenor.utils.isNotNullOrEmpty
import gardenor.utils.logError
import gardenor.view.show
import gardenor.widget.setOnDebouncedClickListener

class DataBottomSheetMenuFragment : BottomSheetDialogFragment(), DataPreviewDisplayListener {

    private val messageEncoder: MessageEncoder by scopeOf().inject()
    private val clipboardManager: ClipboardSecureManager by scopeOf().inject()
    private val analytics: Analytics by scopeOf().inject()

    /**
     * Taken from the hosting activity in onCreate, so the fragment must be shown by a DataPreview
     * activity, or the cast there throws.
     */
    private lateinit var mInteractor: DataPreviewInteractor
    /**
     * Index into items: in single mode the parameter itself, otherwise the row whose following
     * parameters are collected.
     */
    private var position = 0
    private var noCompany = false
    /**
     * Set only by the copy button and read by askMasterPassword to choose copying over decrypting;
     * cleared by Show and after a copy.
     */
    private var copyPending = false
    /**
     * Set only when editing a secure value, so decryptParameters opens the editor instead of
     * revealing values.
     */
    private var editPending = false
    private var company: Company? = null
    /**
     * The whole list received in arguments; updateParameterList writes changed parameters back
     * into it before it is sent to the interactor.
     */
    private var items = ArrayList<Any>()
    /**
     * Parameters the menu acts on, filled once by bindParameterViews; index 0 is the only target
     * in single mode.
     */
    private var dataParameters = ArrayList<ParameterViewModel>()

    //region Override from BottomSheetDialogFragment
    override fun getTheme() = R.style.BottomSheetDialogTheme //apply custom theme

    /**
     * Define custom dialog using custom theme
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        return dialog
    }
    //endregion

    //region Override from Fragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance always supplies this list, so the unchecked cast assumes the fragment was
        // created through it.
        items = arguments?.getSerializable(DATA_PARAMS) as ArrayList<Any>
        position = arguments?.getInt(POSITION) ?: 0
        company = arguments?.getSerializable(COMPANY) as? Company
        // A null company selects multi-parameter mode in bindParameterViews and
        // updateParameterList.
        noCompany = company == null
        mInteractor = (activity as DataPreview).mInteractor
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.data_preview_bottom_sheet_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindParameterViews()
        setListeners()
    }

    /**
     * Removing the listener here and adding it back in onResume keeps interactor callbacks from
     * dismissing a fragment that is not in the foreground.
     */
    override fun onPause() {
        mInteractor.removeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mInteractor.addListener(this)
    }

    //endregion

    //region Deleting methods
    private fun confirmDelete() = AlertDialog.Builder(requireContext()).apply {
        setMessage(resources.getString(R.string.delete_data_session_confirmation))
        // Deletion happens only after the master password succeeds; the decoder it yields is not
        // needed for deleting.
        setPositiveButton(R.string.ok) { _, _ ->
            askMasterPassword(true)
        }
        setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }
    }.show()

    /**
     * Sends the ids of every collected parameter, so in multi-parameter mode the whole run is
     * deleted.
     */
    private fun sendParameterIds() = mInteractor.deleteData(dataParameters.map { it.id })

    //endregion

    //region Decrypting methods

    /**
     * Asks for the master password and continues with the decoder it yields
     *
     * @param isDelete: true delete otherwise copy or decrypt
     */
    private fun askMasterPassword(isDelete: Boolean) {
        MasterPasswordAuthenticationDialog.authenticate(this) {
            // Order matters: delete wins over a pending copy, and anything else goes to
            // decryptParameters, which itself checks editPending.
            when {
                isDelete -> sendParameterIds()
                copyPending -> copySecureMessage(it)
                else -> decryptParameters(it)
            }
        }

    }

    private fun copySecureMessage(decoder: MessageDecoder) {
        try {
            // Only the first parameter is copied; the copy button is wired only in
            // single-parameter mode.
            val message = decoder.decode(dataParameters[0].value as SecureMessage).toString()
            copyToClipboard(message, true)
        } catch (error: GardenorSecurityException) {
            logError(sender = this, error = error)
            NotificationToast(requireContext()).show(R.string.unknown_error)
            dismiss()
        }
    }

    /**
     * Decrypt all secure parameters, or open the editor when an edit is pending
     */
    private fun decryptParameters(decoder: MessageDecoder) {
        try {
            if (editPending)  {
                // editPending is only set for a secure first parameter, and the edit button exists
                // only when company is non-null, so the cast and company!! rely on that path.
                val message = dataParameters[0].value as SecureMessage
                val decodedMessage = decoder.decode(message = message)
                GenerateDataActivity.launchFromParameter(requireContext(), dataParameters[0], company!!, decodedMessage.toString())
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                dismiss()
            } else {
                // Only secure parameters whose decryptedValue is still empty are decoded, so
                // pressing Show again does not decode values already shown.
                dataParameters.filter { it.value is SecureMessage }
                    .forEach { parameterModel ->
                        if (parameterModel.decryptedValue.isEmpty()) {
                            parameterModel.decryptedValue =
                                decoder.decode(message = (parameterModel.value as SecureMessage)).toString()
                        }
                    }
                // The parameter objects are written back into items first, so the interactor
                // receives the list with the decrypted values in place.
                updateParameterList()
                /**
                 * Send decrypted parameters
                 */
                mInteractor.notifyItemsUpdated(items)
            }
        } catch (error: GardenorSecurityException) {
            logError(sender = this, error = error)
            NotificationToast(requireContext()).show(R.string.unknown_error)
            dismiss()
        }
    }

    private fun hideSelectedParameters() {
        // Clearing decryptedValue back to empty is what updateActionButtons reads as hidden, so
        // Show appears again for these parameters.
        dataParameters.filter { it.value is SecureMessage }.forEach { parameterModel ->
            if (parameterModel.decryptedValue.isNotNullOrEmpty()) {
                parameterModel.decryptedValue = ""
            }
        }
        updateParameterList()
        mInteractor.notifyItemsUpdated(items)
    }

    //endregion

    //region Encrypting methods
    /**
     * Encodes the unsecure parameters and sends them as update requests
     */
    private fun encryptParameters() {
        try {
            // Only unsecure parameters are encoded; each becomes an update request carrying its id
            // and the encoded value, while secure ones are skipped.
            val encryptedList = dataParameters.filter { it.value is UnsecureMessage }
                .map {
                    val encryptedValue = messageEncoder.encode(it.value as UnsecureMessage)
                    ParameterUpdateRequest(it.id, encryptedValue)
                }
            updateParameterList()
            mInteractor.encryptDataParameters(encryptedList)
        } catch (throwable: GardenorSecurityException) {
            val toast = NotificationToast(requireContext())
            // Unlike the decrypt path, an encoding failure shows the exception's own message and
            // leaves the sheet open.
            toast.show(throwable.describe(requireContext()))
        }
    }
    //endregion

    //region General methods

    private fun setListeners() {
        dataBtmSheetHideLayout.setOnDebouncedClickListener {
            hideSelectedParameters()
        }
        dataBtmSheetShowLayout.setOnDebouncedClickListener {
            copyPending = false
            askMasterPassword(false)
        }
        // Copy and edit are wired only in single-parameter mode, matching the layouts
        // bindParameterViews reveals there.
        if (company != null) {
            dataBtmSheetCopyLayout.setOnClickListener {
                copyPending = true
                // Plain values are copied at once without a password and marked not secure; secure
                // values are copied after authentication.
                if (dataParameters[0].value is SecureMessage) {
                    askMasterPassword(false)
                } else {
                    copyToClipboard(dataParameters[0].value.toString(), false)
                }
            }
            dataBtmSheetEditLayout.setOnClickListener {
                val event = EditDataEvent(screen = Screen.DATA_MANAGER)
                analytics.trackEvent(event = event)
                if (dataParameters[0].value is SecureMessage) {
                    editPending = true
                    askMasterPassword(false)
                } else {
                    // A plain value needs no decoding, so the editor opens with the stored value
                    // as text.
                    GenerateDataActivity.launchFromParameter(requireContext(), dataParameters[0], company!!,
                        dataParameters[0].value.toString())
                    activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    dismiss()
                }
            }
        }
        dataBtmSheetEncryptLayout.setOnDebouncedClickListener {
            encryptParameters()
        }
        dataBtmSheetDeleteLayout.setOnDebouncedClickListener {
            confirmDelete()
        }
    }

    /**
     * Copies a value to clipboard using
     * @see ClipboardSecureManager.setClip
     */
    private fun copyToClipboard(value: String, isSecure: Boolean) {
        clipboardManager.setClip(value, isSecure)
        // Reset so a later Show from this sheet decrypts instead of copying.
        copyPending = false
        NotificationToast(requireContext()).show(R.string.data_copied)
        dismiss()
    }

    /**
     * Buttons are only shown, never hidden, so across several parameters the visible set is their
     * union. For example, with one revealed secret, one hidden secret and one plain value, Hide,
     * Show and Encrypt all end up visible.
     */
    private fun updateActionButtons(model: ParameterViewModel) {
        if (model.value is SecureMessage) {
            if (model.decryptedValue.isNotNullOrEmpty()) {
                dataBtmSheetHideLayout.show()
            } else {
                dataBtmSheetShowLayout.show()
            }
        } else {
            dataBtmSheetEncryptLayout.show()
        }
    }

    /**
     * In multi mode, parameters are written back one for one from position + 1, stopping at the
     * first non-parameter row or when dataParameters runs out. For example, with position 3,
     * parameters at 4 and 5 and another row at 6, items[4] and items[5] are replaced and the loop
     * stops at 6.
     */
    private fun updateParameterList() {
        if (noCompany) {
            var i = 0
            for (index in position + 1 until items.size) {
                if (items[index] !is ParameterViewModel || i >= dataParameters.size) {
                    break
                }
                items[index] = dataParameters[i]
                i++
            }
        } else {
            items[position] = dataParameters[0]
        }
    }

    /**
     * Collects the selected parameters:
     * for a company item, the parameters that follow it in the list,
     * for a parameter item, the parameter itself
     */
    private fun bindParameterViews() {
        /** If item is not a company, displays just single-parameter options */
        if (!noCompany) {
            // In single mode the item at position must be a ParameterViewModel, or this cast
            // throws.
            dataParameters.add(items[position] as ParameterViewModel)
            updateActionButtons(dataParameters[0])
            dataBtmSheetHide.text = resources.getString(R.string.datamanager_hide_data)
            dataBtmSheetShow.text = resources.getString(R.string.datamanager_show_data)
            dataBtmSheetEncrypt.text = resources.getString(R.string.encrypt_data)
            dataBtmSheetDelete.text = resources.getString(R.string.delete_data)
            // Editing is offered only for parameters reporting isOffline.
            if (dataParameters[0].isOffline()) {
                dataBtmSheetEditLayout.show()
            }
            dataBtmSheetCopyLayout.show()
            // Returning here keeps the multi-parameter loop below from running in single mode.
            return
        }

        /** Item is company, displays the options for its parameters */
        for (index in position + 1 until items.size) {
            // Collection stops at the first non-parameter row, so only the contiguous run right
            // after position is taken.
            if (items[index] !is ParameterViewModel) {
                break
            }
            val currentParameter = items[index] as ParameterViewModel
            dataParameters.add(currentParameter)
            // Once show, hide and encrypt are all visible, no later parameter can change the
            // buttons, so the button update is skipped. Later parameters are still added to
            // dataParameters.
            if (dataBtmSheetShowLayout.isVisible && dataBtmSheetHideLayout.isVisible
                && dataBtmSheetEncryptLayout.isVisible
            ) {
                continue
            }
            updateActionButtons(currentParameter)
        }
    }

    //endregion

    //region Override from DataPreviewDisplayListener
    override fun onDataLoaded(content: List<Any>) { }

    /**
     * Updates, refreshes, loading, retries and completion all close the sheet, because its
     * collected parameters may no longer match the list.
     */
    override fun onDataUpdated(content: List<Any>) { dismiss() }

    override fun onDataRefreshed(content: List<Any>) { dismiss() }

    /**
     * Errors, emptiness and the first load leave the sheet open.
     */
    override fun onError(error: Throwable) { }

    override fun onEmpty() { }

    override fun onLoading() { dismiss() }

    override fun onRetry() { dismiss() }

    override fun onComplete() { dismiss() }
    //endregion

    companion object {
        private const val DATA_PARAMS = "dataParameters"
        private const val COMPANY = "company"
        private const val POSITION = "position"

        //region Fragment Factory
        fun newInstance(dataParameters: ArrayList<Any>, position: Int, company: Company? = null): DataBottomSheetMenuFragment {
            val args = Bundle()
            val fragment = DataBottomSheetMenuFragment()
            args.putSerializable(DATA_PARAMS, dataParameters)
            args.putInt(POSITION, position)
            args.putSerializable(COMPANY, company)
            fragment.arguments = args
            return fragment
        }
        //endregion
    }
}
