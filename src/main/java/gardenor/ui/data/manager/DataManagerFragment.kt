/*
 * Runs the data manager screen. It fills the shared list and empty-state views, reacts to a view
 * model scoped to the hosting activity, and sends user actions to help pages, the data generator,
 * search and deletion. Each state subscription maps fields of DataManagerState onto the base
 * class's updateSelection, updateState and handleError. Selection changes made by the user flow
 * back into the view model through the overridden callbacks. The getting-started tooltip is
 * refreshed on each resume from the injected state manager, not from view model state.
 */
package gardenor.ui.data.manager

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.UniqueOnly
import com.airbnb.mvrx.activityViewModel
import com.airbnb.mvrx.withState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gardenor.common.utility.UiUtils
import gardenor.R
import gardenor.analytics.AddDataEvent
import gardenor.analytics.Screen
import gardenor.api.model.data.Company
import gardenor.di.android.inject
import gardenor.ui.common.AbstractManagerFragment
import gardenor.ui.data.DataManagerAdapter
import gardenor.ui.data.generator.GenerateDataActivity
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.getting_started.GettingStartedTooltip
import gardenor.ui.mpf.MasterPasswordAuthenticationDialog
import gardenor.ui.player.ExoPlayerActivity
import gardenor.ui.search.SearchingActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.ImageLoader
import gardenor.utils.NetworkUtils
import gardenor.utils.toHelpCenterUrl
import gardenor.view.gone
import gardenor.view.setClickAction
import gardenor.view.show

/**
 * Supplies Company as the item type and a theme overlay to the base manager fragment, which calls
 * back into the overrides below for deletion, the add button, help, reload and search.
 */
class DataManagerFragment : AbstractManagerFragment<Company>(R.style.Gardenor_Theme_Overlay_Manager_Data) {

    /**
     * Scoped to the activity, so the state outlives this fragment's view and is shared with
     * anything else in that activity that asks for the same view model.
     */
    private val viewModel: DataManagerViewModel by activityViewModel()
    private val stateManager: GettingStartedStateManager by inject()

    /**
     * Loads the oscillation animation, attaches it to the tooltip view and then starts it.
     * updateTooltip calls this only while the onboarding flow is active.
     */
    private fun startTooltipAnimation() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.tooltip_oscillate_horizontal)
        requireView().findViewById<GettingStartedTooltip>(R.id.managerTooltip).animation = animation
        animation.start()
    }

    /**
     * Opens the article only when NetworkUtils reports a connection; otherwise the tap does
     * nothing and no message is shown. showHelp opens the same article without this check.
     */
    private fun openContextualHelp() {
        if (NetworkUtils.isConnected(context)) {
            WebViewActivity.start(
                requireActivity(),
                R.string.contextual_help_title,
                "https://help.example/hc/articles/360033665133".toHelpCenterUrl()
            )
        }
    }

    private fun initializeViews() {
        // One ImageLoader serves both the list adapter and the placeholder thumbnail loaded
        // further down.
        val loader = ImageLoader(this)
        setSelectionAdapter(DataManagerAdapter(loader))
        requireView().findViewById<FloatingActionButton>(R.id.fab).apply {
            contentDescription = getString(R.string.a11y_datamanager_add_icon)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.datamanager_name)
        requireView().findViewById<TextView>(R.id.placeHolderTitle).apply {
            text = this@DataManagerFragment.resources.getString(R.string.datamanager_zerostate_video_title)
        }
        requireView().findViewById<ImageButton>(R.id.placeHolderPlay).apply {
            setOnClickListener {
                startActivity(Intent(requireActivity(), ExoPlayerActivity::class.java))
            }
        }
        loader.loadResource(
            R.drawable.player_thumbnail_data_android,
            requireView().findViewById<ImageView>(R.id.placeHolderBackground)
        )
        requireView().findViewById<TextView>(R.id.data_state_title).apply {
            text = getString(R.string.parameter_mgr_no_data)
        }
        requireView().findViewById<TextView>(R.id.data_explanation).apply {
            text = getString(R.string.parameter_mgr_no_data_explanation)
        }
        requireView().findViewById<TextView>(R.id.data_url_explanation).apply {
            // The link string is parsed as HTML and then underlined through the paint flags, so
            // the underline appears whether or not the markup styles it.
            text = UiUtils.fromHtml(getString(R.string.zendesk_parameter_mgr_link))
            this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        requireView().findViewById<AppCompatImageView>(R.id.state_icon).apply {
            setImageResource(R.drawable.ic_data)
        }
        // This help row goes through the connectivity check, unlike the data collection row below,
        // which opens its article without one.
        requireView().findViewById<LinearLayout>(R.id.data_help_layout).setClickAction {
            openContextualHelp()
        }
        requireView().findViewById<LinearLayout>(R.id.dataCollectionStatus).setClickAction {
            WebViewActivity.start(
                requireActivity(),
                R.string.contextual_help_title,
                "https://help.example/hc/articles/360038452594-What-does-data-collection-mean-".toHelpCenterUrl()
            )
        }
    }

    /**
     * Called from onResume, so coming back from another screen re-reads the flow state.
     * clearAnimation is needed because hiding the view alone would leave the animation attached.
     */
    private fun updateTooltip() {
        if (stateManager.isFlowActive(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA)) {
            requireView().findViewById<GettingStartedTooltip>(R.id.managerTooltip).apply {
                visibility = View.VISIBLE
                title = resources.getString(R.string.datamanager_onboarding_tooltip_1)
            }
            startTooltipAnimation()
        } else {
            requireView().findViewById<GettingStartedTooltip>(R.id.managerTooltip).clearAnimation()
            requireView().findViewById<GettingStartedTooltip>(R.id.managerTooltip).visibility =
                View.GONE
        }
    }

    /**
     * Works on a snapshot of the state; with an empty selection nothing is shown. For example,
     * three selected items pick the plural string with 3 as its argument, and one item picks the
     * singular string. onDeleteSelection runs only from the callback of the master password dialog
     * opened after OK, and the value passed to that callback is ignored.
     */
    override fun onDeleteSelected() = withState(viewModel) {
        if (it.selection.isNotEmpty()) {
            val msg = if (it.selection.size == 1) {
                getString(R.string.delete_company_data_confirmation)
            } else {
                getString(R.string.delete_company_data_confirmation_plural, it.selection.size)
            }
            AlertDialog.Builder(this@DataManagerFragment.requireActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.ok) { _, _ ->
                    MasterPasswordAuthenticationDialog.authenticate(this@DataManagerFragment) { _ ->
                        viewModel.onDeleteSelection()
                    }
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                .show()
        }
    }

    /**
     * Opens the generator with a slide-up transition and records an AddDataEvent for this screen.
     * overridePendingTransition comes right after startActivity so it applies to that launch.
     */
    override fun onFabClick() {
        val context = requireActivity()
        context.startActivity(Intent(context, GenerateDataActivity::class.java))
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        analytics.trackEvent(AddDataEvent(Screen.DATA_MANAGER))
    }

    override fun showHelp() {
        WebViewActivity.start(
            requireActivity(),
            R.string.contextual_help_title,
            "https://help.example/hc/articles/360033665133".toHelpCenterUrl()
        )
    }

    /**
     * Only asks the view model to refresh; the resulting fetch state reaches the screen through
     * the subscription that calls updateState.
     */
    override fun reload() {
        viewModel.requestRefresh()
    }

    /**
     * Search opens only when the state already holds data; with an empty list the action is
     * ignored.
     */
    override fun startSearch() = withState(viewModel) {
        if (it.data.isNotEmpty()) {
            SearchingActivity.start(requireActivity(), SearchingActivity.Type.DATA)
            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
    }

    override fun onResume() {
        super.onResume()
        updateTooltip()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeViews()

        // The cast relies on initializeViews having set the selection adapter to a DataManagerAdapter,
        // so these subscriptions must stay after that call.
        viewModel.selectSubscribe(DataManagerState::data) {
            (getSelectionAdapter() as DataManagerAdapter).companies = it
        }

        // Mirrors the view model's selection into the base class so its selection UI matches the
        // stored ids.
        viewModel.selectSubscribe(DataManagerState::selection) {
            updateSelection(it)
        }
        // The branch order sets priority. A running deletion always shows REFRESHING, even with no
        // data. A fetch with no data yet shows LOADING, and a fetch with data shows REFRESHING.
        // For example, a loading fetch with 0 items gives LOADING, and a finished fetch with 0
        // items gives EMPTY.
        viewModel.selectSubscribe(DataManagerState::data, DataManagerState::fetch, DataManagerState::deletion) { data, fetch, deletion ->
            updateState(
                when {
                    deletion is Loading -> AbstractManagerFragment.State.REFRESHING
                    fetch is Loading && data.isEmpty() -> AbstractManagerFragment.State.LOADING
                    fetch is Loading && !data.isEmpty() -> AbstractManagerFragment.State.REFRESHING
                    data.isEmpty() -> AbstractManagerFragment.State.EMPTY
                    else -> AbstractManagerFragment.State.RESULT
                }
            )
        }
        // UniqueOnly with a key delivers each distinct value once, so a failure that was already
        // handled is not reported again when the view is recreated.
        viewModel.selectSubscribe(DataManagerState::deletion, UniqueOnly("deletion")) {
            if (it is Fail) {
                handleError(it.error)
            }
        }

        // Fetch failures are reported the same way as deletion failures, each under its own unique
        // key.
        viewModel.selectSubscribe(DataManagerState::fetch, UniqueOnly("fetch")) {
            if (it is Fail) {
                handleError(it.error)
            }
        }

        // Only a successful result of the async flag changes the banner group. Disabled collection
        // shows the group, and enabled collection hides it. Loading or failure leaves the group as
        // it is.
        viewModel.asyncSubscribe(DataManagerState::isDataCollectionEnabled, onSuccess = { isDataCollectionEnabled ->
            val dataCollectionStatusGroup = requireView().findViewById<Group>(R.id.dataCollectionStatusGroup)
            if (isDataCollectionEnabled) {
                dataCollectionStatusGroup.gone()
            } else {
                dataCollectionStatusGroup.show()
            }
        })
    }

    /**
     * Clearing every item empties the view model's selection, which then reaches updateSelection
     * through the selection subscription.
     */
    override fun onAllCleared() {
        viewModel.onSelectionCleared()
    }

    /**
     * Each toggle is stored by id in the view model instead of the adapter, so the selection
     * survives as long as the activity-scoped state does.
     */
    override fun onSelectionChanged(id: Int, selected: Boolean) {
        viewModel.onSelectionChanged(id, selected)
    }
}
