/*
 * Shows the progress, error or success of importing Chrome passwords from a content URI. The
 * screen follows the view model's import Async. onViewCreated subscribes to that value and maps it
 * to a private State. The state setter then rewrites the title, description, buttons and icon
 * inside a transition. The import starts only on a fresh creation, so a recreated fragment reuses
 * the view model's existing result instead of importing again. Reaching success also marks the
 * getting-started import flow as complete.
 */
package gardenor.ui.import_

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.transition.TransitionManager

import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.fragmentViewModel

import kotlinx.android.synthetic.main.fragment_import_chrome_passwords.*

import gardenor.R
import gardenor.di.android.scopeOf
import gardenor.ui.BaseFragment
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.utils.getDrawable
import gardenor.utils.getThemeColor
import gardenor.view.gone
import gardenor.view.show
import gardenor.widget.setOnDebouncedClickListener

class ImportChromePasswordsFragment : BaseFragment(R.layout.fragment_import_chrome_passwords) {
    private val viewModel: ImportChromePasswordsViewModel by fragmentViewModel()
    /**
     * scopeOf() is called when the fragment is constructed, but the manager is looked up in that
     * scope only on first use.
     */
    private val stateManager: GettingStartedStateManager by scopeOf().let { scope ->
        lazy { scope.get<GettingStartedStateManager>() }
    }
    /**
     * Read lazily so the arguments are touched only after newInstance has set them and the
     * fragment is attached.
     */
    private val uri by lazy { requireArguments().uri }

    /**
     * The initial PROGRESS value does not run the setter, so the views change only once the
     * subscription assigns a state.
     */
    private var state: State = State.PROGRESS
        set(newValue) {
            field = newValue

            // Records the current scene before the views change, so the visibility and text
            // updates below can be animated as one transition.
            TransitionManager.beginDelayedTransition(requireView() as ViewGroup)

            when (state) {
                State.PROGRESS -> {
                    progressBar.show()
                    buttonPositive.gone()
                    buttonCancel.gone()
                    title.setText(R.string.import_data_progress_title)
                    description.setText(R.string.import_data_progress_description)
                    icon.apply {
                        mini.icon = getDrawable(R.drawable.ic_settings)
                        mini.color = getThemeColor(R.attr.colorOnSurface050DefaultLight)
                        mini.backgroundTintList = null
                    }
                }
                State.ERROR -> {
                    progressBar.gone()
                    buttonPositive.show()
                    buttonPositive.setText(R.string.import_data_error_button_retry)
                    buttonCancel.show()
                    title.setText(R.string.import_data_error_title)
                    description.setText(R.string.import_data_error_description)
                    icon.apply {
                        mini.icon = getDrawable(R.drawable.ic_close)
                        mini.color = getThemeColor(R.attr.colorOnRedDefault)
                        mini.backgroundTintList = ColorStateList.valueOf(getThemeColor(R.attr.colorRedMain))
                    }
                }
                State.SUCCESS -> {
                    progressBar.gone()
                    buttonPositive.show()
                    buttonPositive.setText(R.string.import_data_success_button)
                    buttonCancel.gone()
                    title.setText(R.string.import_data_success_title)
                    description.setText(R.string.import_data_success_description)
                    icon.apply {
                        mini.icon = getDrawable(R.drawable.ic_check)
                        mini.color = getThemeColor(R.attr.colorOnGreenDefault)
                        mini.backgroundTintList = ColorStateList.valueOf(getThemeColor(R.attr.colorGreenMain))
                    }
                    // This runs on every assignment of SUCCESS, including when the subscription
                    // delivers the same Success again, so completeFlow may be called more than
                    // once.
                    stateManager.completeFlow(GettingStartedStateManager.Flow.IMPORT)
                }
            }

            TransitionManager.endTransitions(requireView() as ViewGroup)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uninitialized and Loading both show progress, so the spinner is visible from the start
        // until a result arrives.
        viewModel.selectSubscribe(ImportPasswordState::import) { async ->
            state = when (async) {
                is Success -> State.SUCCESS
                is Fail -> State.ERROR
                is Uninitialized, is Loading -> State.PROGRESS
            }
        }

        buttonPositive.setOnDebouncedClickListener {
            // In ERROR this button means retry and restarts the import with the same uri. In
            // SUCCESS it closes the activity. In PROGRESS the button is hidden.
            if (state == State.ERROR) viewModel.importPasswords(uri) else requireActivity().finish()
        }
        buttonCancel.setOnDebouncedClickListener { requireActivity().finish() }

        // A non-null bundle means the fragment is being recreated, and the retained view model
        // already holds or is running the import.
        if (savedInstanceState == null) viewModel.importPasswords(uri)
    }

    private enum class State {
        PROGRESS, ERROR, SUCCESS
    }

    companion object {
        /**
         * The same "uri" key is used for writing and reading, so newInstance is the way to supply
         * the argument.
         */
        private var Bundle.uri: Uri
            get() = getParcelable<Uri>("uri")
            set(value) = putParcelable("uri", value)

        fun newInstance(uri: Uri) = ImportChromePasswordsFragment().apply {
            arguments = Bundle().apply { this.uri = uri }
        }
    }
}
