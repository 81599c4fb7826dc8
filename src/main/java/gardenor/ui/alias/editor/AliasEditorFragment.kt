/*
 * Runs a screen for creating or editing an alias. User input goes to AliasEditorViewModel, and the
 * view model's state is written back into the views. Text listeners and the suggestion picker push
 * edits into the view model. The subscriptions in bindViewModel update the title, save button,
 * inputs and suggestions, and they react to save results with a spinner, toasts, analytics and
 * error popups. Outcomes reach the hosting activity through Contract. bindViewModel must run only
 * once the view exists, because every subscription looks up views with requireView().
 */
package gardenor.ui.alias.editor

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.fragmentViewModel
import com.gardenor.activity.ErrorPopupWindow
import com.gardenor.common.widget.NotificationToast
import gardenor.R
import gardenor.analytics.Event
import gardenor.analytics.SaveAliasEvent
import gardenor.analytics.Screen
import gardenor.api.model.data.NewAlias
import gardenor.ui.BaseFragment
import gardenor.ui.common.BlockingSpinner
import gardenor.ui.common.CompanySuggestionAdapter
import gardenor.ui.common.Dialogs
import gardenor.ui.password.editor.CompanyTextInput
import gardenor.utils.logError
import gardenor.utils.toUri
import gardenor.view.setAfterTextChanged
import gardenor.view.setClickAction
import gardenor.view.runDebounced
import gardenor.widget.CompositeBadgeView
import gardenor.widget.TextInput

class AliasEditorFragment : BaseFragment(R.layout.activity_generation_alias) {

    /**
     * The host activity is reached with a safe cast, so a host that does not implement Contract
     * gets no callbacks.
     */
    interface Contract {
        fun close()
        fun onAliasCreated(alias: NewAlias)
        fun onAliasUpdated()
    }

    private val viewModel: AliasEditorViewModel by fragmentViewModel()

    /**
     * The spinner is built on first use. LazyThreadSafetyMode.NONE adds no locking, so it should
     * only be touched from the UI thread, as these callbacks are.
     */
    private val blockingSpinner by lazy(LazyThreadSafetyMode.NONE) { BlockingSpinner(requireContext()) }

    private fun bindViewModel() {
        // An id above zero means an existing alias is being edited; 0 or a negative id shows the
        // generate title.
        viewModel.selectSubscribe(GenerateAliasState::id) {
            requireView().findViewById<TextView>(R.id.titleView).text =
                if (it > 0L) getString(R.string.aliasmanager_edit_alias_title)
                else getString(R.string.generate_alias_title)
        }

        viewModel.selectSubscribe(GenerateAliasState::company) {
            // Save is enabled only for a non-blank company, so a value like "  " disables it.
            requireView().findViewById<Button>(R.id.saveButton).isEnabled = it.isNotBlank()
            requireView().findViewById<CompanyTextInput>(R.id.companyInput).runDebounced { editText ->
                editText.text = it
            }
        }
        viewModel.selectSubscribe(GenerateAliasState::url) {
            requireView().findViewById<TextInput>(R.id.websiteInput).runDebounced { editText ->
                editText.text = it?.toString().orEmpty()
            }
        }
        // Only a successful suggestions result replaces the adapter; loading or failure keeps the
        // previous one.
        viewModel.asyncSubscribe(GenerateAliasState::suggestions, onSuccess = {
            val companyInput = requireView().findViewById<CompanyTextInput>(R.id.companyInput)
            companyInput.setAdapter(CompanySuggestionAdapter(requireContext(), it))
        })

        // uniqueOnly delivers each distinct result once per subscription key, so a lifecycle
        // restart does not replay a finished save.
        viewModel.selectSubscribe(GenerateAliasState::onCreate, deliveryMode = uniqueOnly("create")) {
            // The spinner shows only during Loading and is hidden for every other state, including
            // the initial one.
            setLoading(it is Loading)
            if (it is Success) {
                analytics.trackEvent(SaveAliasEvent(Screen.ALIAS_MANAGER, Event.Status.SUCCESS))
                NotificationToast(requireContext()).show(R.string.alias_saved_success_snackbar)
                (requireActivity() as? Contract)?.onAliasCreated(it.invoke())
            } else if (it is Fail) {
                logError(it.error)
                analytics.trackEvent(SaveAliasEvent(Screen.ALIAS_MANAGER, Event.Status.fromThrowable(it.error)))
                val message = getString(R.string.generation_email_not_sucess)
                ErrorPopupWindow(requireContext(), message).show()
            }
        }

        // Update follows the same flow as create but records no analytics event.
        viewModel.selectSubscribe(GenerateAliasState::onUpdate, deliveryMode = uniqueOnly("update")) {
            setLoading(it is Loading)
            if (it is Success) {
                NotificationToast(requireContext()).show(R.string.alias_updated_success_snackbar)
                (requireActivity() as? Contract)?.onAliasUpdated()
            } else if (it is Fail) {
                logError(it.error)
                val message = getString(R.string.alias_edit_failure_snackbar)
                ErrorPopupWindow(requireContext(), message).show()
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        if(loading) {
            blockingSpinner.show()
        }
        else {
            blockingSpinner.hide()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val companyInput = requireView().findViewById<CompanyTextInput>(R.id.companyInput)
        // Suggestions drop down after a single typed character.
        companyInput.threshold = 1
        companyInput.setOnItemClickListener { _, _, position, _ ->
            val company = (companyInput.adapter as CompanySuggestionAdapter).getItem(position)
            // Choosing a suggestion sets the name and URL together; a company without a URL passes
            // null.
            viewModel.onCompanyAndUrlChanged(company.name, company.url?.toUri())
        }
        requireView().findViewById<Button>(R.id.saveButton).setClickAction {
            // A name over 255 characters opens a dialog instead of saving; exactly 255 still
            // saves.
            if (companyInput.text.length > 255) {
                Dialogs.createCompanyNameTooLongDialog(requireContext()).show()
            } else {
                viewModel.onSave()
            }
        }
        requireView().findViewById<CompositeBadgeView>(R.id.closeButton).setClickAction {
            (requireActivity() as? Contract)?.close()
        }
        companyInput.setAfterTextChanged {
            viewModel.onCompanyChanged(it.toString())
        }
        val websiteInput = requireView().findViewById<TextInput>(R.id.websiteInput)
        websiteInput.setAfterTextChanged {
            viewModel.onUrlChanged(it.toString().toUri())
        }

        // The listeners above are attached first, then the state subscriptions are bound.
        bindViewModel()
    }
}
