/*
 * Drives a form for creating or editing one data entry made of a company, a type label and a data
 * value. The fragment arguments pick the mode: a Model means editing an existing entry, a Company
 * means a new entry for a fixed company, and neither means a new entry with company suggestions
 * loaded. Every text change re-runs updateSaveButtonState, and saving sends the form to the create
 * or update use case. Results reach the hosting activity through Callback. Failures re-enable
 * saving and show an error popup. While the getting started flow is active, focus changes swap
 * tooltips, and an encrypted save shows a congratulation dialog that completes the flow.
 */
package gardenor.ui.data.generator

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.transition.TransitionManager

import com.gardenor.activity.ErrorPopupWindow
import com.gardenor.common.widget.NotificationToast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import kotlinx.android.synthetic.main.activity_generation_parameter.*

import gardenor.R
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.data.Company
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
import gardenor.ui.common.CompanySuggestionAdapter
import gardenor.ui.common.CongratDialogs
import gardenor.ui.common.usecase.GetDataCompanySuggestions
import gardenor.ui.data.usecase.CreateNewDataUsecase
import gardenor.ui.data.usecase.UpdateDataUsecase
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.utils.getDrawable2
import gardenor.utils.logError
import gardenor.utils.subscribeAsResult
import gardenor.view.afterTextChanged
import gardenor.view.gone
import gardenor.view.setClickAction
import gardenor.view.show
import gardenor.widget.TextInput

class GenerateDataFragment : BaseFragment(R.layout.activity_generation_parameter) {

    companion object {
        private const val EXTRA_COMPANY = "company"
        private const val EXTRA_MODEL = "model"
        /**
         * Casts whatever is stored under the key, so the result is null when the arguments hold no
         * company.
         */
        private fun readCompany(bundle: Bundle): Company? = bundle.getSerializable(EXTRA_COMPANY) as Company?
        private fun readModel(bundle: Bundle): GenerateDataActivity.Model? = bundle.getSerializable(EXTRA_MODEL) as GenerateDataActivity.Model?

        private fun writeCompany(bundle: Bundle, company: Company?) {
            bundle.putSerializable(EXTRA_COMPANY, company)
        }

        private fun writeModel(bundle: Bundle, model: GenerateDataActivity.Model?) {
            bundle.putSerializable(EXTRA_MODEL, model)
        }

        /**
         * Only the company key is written, so readModel returns null and the fragment opens as a
         * new entry with the company prefilled and locked.
         */
        fun newInstanceWithCompany(company: Company): GenerateDataFragment {
            val fragment = GenerateDataFragment()
            val args = Bundle()
            writeCompany(args, company)
            fragment.arguments = args
            return fragment
        }

        /**
         * Only the model key is written, which puts the fragment in edit mode.
         */
        fun newInstanceWithModel(model: GenerateDataActivity.Model): GenerateDataFragment {
            val fragment = GenerateDataFragment()
            val args = Bundle()
            writeModel(args, model)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Looked up on the hosting activity with a safe cast, so if the activity does not implement
     * it, results are not reported anywhere.
     */
    interface Callback {

        fun onSuccess(company: Company)

        fun onUpdated()

        fun onCancel()
    }

    private val scope = scopeOf(this)

    /**
     * Read from the arguments once, on first access, without synchronization.
     */
    private val modelLazy = lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let { it ->
            readModel(it)
        }
    }

    private val companyLazy = lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let { it ->
            readCompany(it)
        }
    }

    /**
     * Resolved from the fragment scope the first time it is used, not when the fragment is built.
     */
    private val stateManagerLazy = lazy {
        scope.get<GettingStartedStateManager>()
    }

    private val createUsecaseLazy = lazy {
        scope.get<CreateNewDataUsecase>()
    }

    private val updateUsecaseLazy = lazy {
        scope.get<UpdateDataUsecase>()
    }

    private val createUsecase by createUsecaseLazy

    private val stateManager by stateManagerLazy

    private val initialCompany by companyLazy

    private val model by modelLazy

    private val updateUsecase by updateUsecaseLazy

    private fun initCompanySuggestions() {
        // A threshold of 1 shows suggestions as soon as one character is typed.
        company.threshold = 1
        company.setOnItemClickListener { _, _, position, _ ->
            // When an item in the suggestion list is clicked, we update the edittext value
            company.text = (company.editText.adapter as CompanySuggestionAdapter).getItem(position).name
        }
        // The subscription is bound to the view lifecycle and disposed at its ON_DESTROY. If
        // loading fails, no adapter is set and no suggestions appear.
        scopeOf(this).get<GetDataCompanySuggestions>().getSuggestions()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribeAsResult { result ->
                if (result.isSuccess) {
                    val companies = result.getOrThrow()
                    company.setAdapter(CompanySuggestionAdapter(requireContext(), companies))
                }
            }
    }

    private fun onSaveClicked() {
        // Stays disabled while the request runs so a second tap cannot start another save. Only
        // the failure paths turn it back on.
        saveButton.setEnabled(false)
        val unsecureData = UnsecureMessage(data.text.toString())

        val model = model
        if (model === null) {
            // A new entry takes the company and type exactly as typed.
            saveNewData(company.text.toString(), type.text.toString(), unsecureData, data.isEncrypted)
        } else {
            // Once set, encryption is never cleared here. For example, an unencrypted model with
            // the badge toggled on saves as encrypted, and an encrypted model stays encrypted
            // whatever the field says.
            updateData(model.id, unsecureData, model.isEncrypted || data.isEncrypted)
        }
    }

    private fun updateSaveButtonState() {
        // Whitespace-only text counts as blank, so all three fields need visible content.
        saveButton.setEnabled(arrayOf<TextInput>(company, data, type).all {
            it.text.isNotBlank()
        })

        // The fields unlock in a chain: data needs a company, and type needs data to be enabled
        // plus new-entry mode. In edit mode, type therefore always stays disabled.
        data.setEnabled(company.text.isNotBlank())
        type.setEnabled(model === null && data.isEnabled)
    }

    private fun showSaveSuccess(company: Company) {
        val closeAction = {
            NotificationToast(requireActivity()).show(R.string.data_saved_success_snackbar)
            (requireActivity() as? Callback)?.onSuccess(company)
        }

        // The dialog appears only when the flow is active and the saved entry is encrypted. The
        // flow is completed before the dialog shows. The toast and the callback wait until the
        // dialog is dismissed.
        if (stateManager.isFlowActive(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA) && data.isEncrypted) {
            stateManager.completeFlow(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA)
            CongratDialogs
                .createDataCongratsDialog(requireContext())
                .setDismissListener {
                    closeAction()
                }
                .show()
        } else {
            closeAction()
        }
    }

    /**
     * Hides the [from] tooltip when the field gains focus and shows the [to] tooltip
     * while the getting started flow is enabled.
     */
    inner class TooltipVisibilityFocusListener constructor(
        private val from: View,
        private val to: View
    ) : View.OnFocusChangeListener {

        /**
         * Reacts only to gaining focus. Losing focus changes nothing. The visibility change is
         * animated across the root layout.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                TransitionManager.beginDelayedTransition(generateDataRootLayout)
                from.gone()
                if (stateManager.isEnabled) {
                    to.show()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Getting started setup
        if (stateManager.isFlowActive(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA)) {
            // Focusing type or data hides the company tooltip and shows the label tooltip.
            // Focusing company does the reverse.
            val tooltipCompanyToggle = TooltipVisibilityFocusListener(
                from = tooltipCompany,
                to = tooltipLabel
            )
            type.setOnFocusChangeListener(tooltipCompanyToggle)
            data.setOnFocusChangeListener(tooltipCompanyToggle)

            val tooltipDataToggle = TooltipVisibilityFocusListener(
                from = tooltipLabel,
                to = tooltipCompany
            )
            company.setOnFocusChangeListener(tooltipDataToggle)
            // The company tooltip is the one visible before any field has focus.
            tooltipCompany.visibility = View.VISIBLE
        }

        // Listen for changes
        arrayOf<TextInput>(company, type, data).forEach { EditText ->
            EditText.afterTextChanged { updateSaveButtonState() }
        }

        // Fill when editing mode
        val model = model
        val initialCompany = initialCompany
        // A model takes precedence over an initial company. Suggestions load only when neither is
        // present.
        if (model != null) {
            fillFromModel(model)
        } else if (initialCompany != null) {
            fillFromCompany(initialCompany)
        } else {
            initCompanySuggestions()
        }

        // Listen clicking on encryption badge
        if (!(model?.isEncrypted ?: false)) { // Only add listener if not encrypted
            data.setOnEncryptedClickListener {
                data.isEncrypted = !data.isEncrypted
            }
        }

        // The company is editable only in the plain new-entry mode. Both prefilled modes lock it.
        company.setEnabled(model === null && initialCompany === null)

        closeButton.setClickAction {
            (requireActivity() as? Callback)?.onCancel()
        }

        saveButton.setClickAction {
            onSaveClicked()
        }

        // Computes the enabled states for the text present after filling, including the case where
        // no text was set at all.
        updateSaveButtonState()
    }

    /**
     * Logs the throwable and shows a generic failure popup over the activity.
     */
    fun showError(throwable: Throwable) {
        logError(throwable)
        ErrorPopupWindow(requireActivity(), getString(R.string.generation_data_not_sucess)).show()
    }

    private fun saveNewData(companyName: String, type: String, data: UnsecureMessage, isEncrypted: Boolean) {
        // On success, the returned Company goes to showSaveSuccess. On failure, save is re-enabled
        // and the error is shown.
        createUsecase.create(companyName, type, data, isEncrypted)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribeAsResult { result ->
                this@GenerateDataFragment.let { fragment ->
                    if (result.isSuccess) {
                        val company = result.getOrThrow()
                        fragment.showSaveSuccess(company)
                    }
                    result.exceptionOrNull()?.let { throwable ->
                        saveButton.setEnabled(true)
                        fragment.showError(throwable)
                    }
                }
            }
    }

    private fun updateData(id: Long, data: UnsecureMessage, isEncrypted: Boolean) {
        // Updates by the model id only. Company and type are not sent, matching their locked
        // fields.
        updateUsecase.update(id, data, isEncrypted)
            .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribeAsResult { result ->
                this@GenerateDataFragment.let { fragment ->
                    if (result.isSuccess) {
                        // Shows the update toast before notifying the activity through onUpdated.
                        NotificationToast(requireActivity()).show(R.string.data_updated_success_snackbar)
                        (requireActivity() as? Callback)?.onUpdated()
                    }
                    result.exceptionOrNull()?.let { throwable ->
                        saveButton.setEnabled(true)
                        fragment.showError(throwable)
                    }
                }
            }
    }

    /**
     * The company name fills both the locked field and the title. The encryption flag comes from
     * the model, and the badge switches to the edit icon.
     */
    private fun fillFromModel(model: GenerateDataActivity.Model) {
        company.text = model.company.name
        title.text = model.company.name
        type.text = model.label
        data.text = model.value
        data.isEncrypted = model.isEncrypted

        val editDrawable = getDrawable2(
            R.drawable.ic_edit
        )
        icon.badge.icon = editDrawable
    }

    /**
     * Sets only the company name. Type and data start empty.
     */
    private fun fillFromCompany(company: Company) {
        this.company.text = company.name
    }
}
