/*
 * Shows the user's saved accounts in a selectable list and drives that list from a view model
 * shared with the host activity. onViewCreated first builds the adapter and the static views, then
 * subscribes to slices of PasswordManagerState. The item list feeds the adapter, the selection
 * feeds the base class, and the fetch and deletion status pick the screen state, errors and the
 * deletion toast. User actions such as item clicks, selection, delete, sort, search and reload are
 * forwarded to the view model or open other activities. A getting-started listener is added in
 * initializeViews and removed in onDestroyView, and it shows an animated tooltip while the
 * create-account flow is active.
 */
package gardenor.ui.password.manager

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog

import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.UniqueOnly
import com.airbnb.mvrx.activityViewModel
import com.airbnb.mvrx.withState
import com.gardenor.common.utility.UiUtils
import com.gardenor.common.widget.NotificationToast

import kotlinx.android.synthetic.main.fragment_manager.*

import gardenor.R
import gardenor.analytics.AddAccountEvent
import gardenor.analytics.Screen
import gardenor.api.model.data.Account
import gardenor.di.android.inject
import gardenor.ui.common.AbstractManagerFragment
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.getting_started.GettingStartedStateManager.Flow
import gardenor.ui.getting_started.GettingStartedTooltip
import gardenor.ui.mpf.MasterPasswordAuthenticationDialog
import gardenor.ui.password.AccountAdapter
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.ui.player.ExoPlayerActivity
import gardenor.ui.search.SearchingActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.ImageLoader
import gardenor.utils.toUri
import gardenor.view.setClickAction
import gardenor.widget.getCenterItemPosition

class PasswordManagerFragment :
    AbstractManagerFragment<Account>(R.style.Gardenor_Theme_Overlay_Manager_Password),
    AccountAdapter.ItemClickListener,
    GettingStartedStateManager.Listener, PasswordManagerSortFragment.Contract, AbstractManagerFragment.Sortable {

    /**
     * Scoped to the activity, so the state outlives this fragment's view and is shared with
     * anything else in the same activity that reads this view model.
     */
    private val viewModel: PasswordManagerViewModel by activityViewModel()

    private val stateManager: GettingStartedStateManager by inject()

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in initializeViews. Without it, the manager could still call
        // onStateChanged, which touches the tooltip view after the view is destroyed.
        stateManager.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the subscriptions, because the data subscription casts
        // getSelectionAdapter() to the AccountAdapter set there.
        initializeViews()

        // list items
        viewModel.selectSubscribe(PasswordManagerState::data) { items ->
            (getSelectionAdapter() as AccountAdapter).items = items
        }

        // Selection states
        viewModel.selectSubscribe(PasswordManagerState::selection) { updateSelection(it) }

        //List and loading state
        viewModel.selectSubscribe(PasswordManagerState::data, PasswordManagerState::fetch, PasswordManagerState::deletion) { items, fetch, delete ->
            updateState(when {
                // Branch order decides overlaps: a running deletion wins over everything.
                // Otherwise a fetch in flight with 0 items gives LOADING and with 3 items gives
                // REFRESHING, and a finished fetch with 0 items gives EMPTY.
                delete is Loading -> State.REFRESHING
                fetch is Loading && items.isEmpty() -> State.LOADING
                fetch is Loading && items.isNotEmpty() -> State.REFRESHING
                items.isEmpty() -> State.EMPTY
                else -> State.RESULT
            })
        }

        // deletion result
        viewModel.selectSubscribe(PasswordManagerState::deletion, UniqueOnly("deletion")) {
            // UniqueOnly with its own id delivers each deletion value once, so a restarted view
            // does not repeat the toast or error. A Success result carries the deleted count.
            when (it) {
                is Fail -> handleError(it.error)
                is Success -> showDeletionResult(it())
                else -> {}
            }
        }

        // errors
        viewModel.selectSubscribe(PasswordManagerState::fetch, UniqueOnly("fetch")) {
            // Only failures are handled here, because the loading and success states are already
            // covered by the combined state subscription.
            if (it is Fail) handleError(it.error)
        }
    }

    private fun initializeViews() {
        val loader = ImageLoader(this@PasswordManagerFragment)
        val adapter = AccountAdapter(requireContext(), loader, R.layout.account_list_item, this@PasswordManagerFragment, true)

        setSelectionAdapter(adapter)

        fab.contentDescription = getString(R.string.a11y_passwordmanager_add_icon)
        toolbar.setTitle(R.string.passwordmanager_name)
        // Tapping only hides the view; the flow state in stateManager is unchanged, so a later
        // onStateChanged can show the tooltip again.
        managerTooltip.setClickAction {
            setTooltipVisible(false)
        }
        managerTooltip.title = getString(R.string.passwordmanager_onboarding_tooltip_1)

        placeHolderTitle.text = resources.getString(R.string.videotitle_android_saveaccount)

        placeHolderPlay.setOnClickListener {
            requireActivity().run {
                val videoString: String = this@PasswordManagerFragment.resources.getString(R.string.video_videotitle_android_saveaccount)
                ExoPlayerActivity.start(this, videoString)
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        }
        // Thumbnail for the empty-state video placeholder, whose play button opens the
        // save-account video.
        loader.loadResource(R.drawable.player_thumbnail_password_android, placeHolderBackground)

        data_state_title.setText(R.string.account_mgr_no_data)
        data_explanation.setText(R.string.account_mgr_no_data_explanation)

        setupDataUrlExplanation()

        stateManager.addListener(this)
        // Sets the tooltip's initial visibility from the current flow state instead of waiting for
        // a change notification.
        onStateChanged(stateManager)
    }

    private fun setupDataUrlExplanation() {
        val testing = getString(R.string.zendesk_account_mgr_link)
        data_url_explanation.text = UiUtils.fromHtml(testing)
        data_url_explanation.paintFlags = data_url_explanation.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The empty state shows the video block in place of the state icon.
        state_icon_layout.visibility = View.GONE
        video_layout.visibility = View.VISIBLE
        data_help_layout.setOnClickListener {
            requireActivity().run { WebViewActivity.start(this, R.string.contextual_help_title, "https://help.example/hc/articles/360033664713".toUri()) }
        }
    }

    override fun onItemClick(item: Account, position: Int) {
        AccountPreviewActivity.start(requireContext(), item)
    }

    override fun onSelectionChanged(position: Int, selected: Boolean) {
        viewModel.onSelectionChanged(position, selected)
    }

    override fun onAllCleared() {
        viewModel.onSelectionCleared()
    }

    override fun onStateChanged(manager: GettingStartedStateManager) {
        setTooltipVisible(stateManager.isFlowActive(Flow.CREATE_ACCOUNT))
    }

    override fun onDeleteSelected() {
        withState(viewModel) {
            // With nothing selected, no dialog is shown.
            if (it.selection.isEmpty()) return@withState

            // One selected item uses the singular message; with 3 selected, the plural string is
            // formatted with 3.
            val msg = when {
                it.selection.size == 1 -> getString(R.string.confirm_delete_data_msg)
                else -> getString(R.string.confirm_delete_data_msg_plural, it.selection.size)
            }
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(msg)

            // Pressing OK does not delete directly: onDeleteSelection is passed as the callback of
            // the master password dialog.
            builder.setPositiveButton(R.string.ok) { _, _ ->
                MasterPasswordAuthenticationDialog.create(this) { viewModel.onDeleteSelection() }
            }
            builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            builder.show()
        }
    }

    override fun onFabClick() {
        requireActivity().run {
            val intent = Intent(this, AccountPreviewActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            analytics.trackEvent(AddAccountEvent(Screen.PASSWORD_MANAGER))
        }
    }

    override fun showHelp() {
        requireActivity().run {
            WebViewActivity.start(this, R.string.contextual_help_title, "https://help.example/hc/articles/360033664713".toUri())
        }
    }

    override fun reload() {
        viewModel.refresh()
    }

    override fun startSearch() {
        withState(viewModel) {
            // Search opens only when at least one account is loaded.
            if (it.data.isEmpty()) return@withState

            requireActivity().run {
                SearchingActivity.start(this, SearchingActivity.Type.ACCOUNT)
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        }
    }

    override fun sort() {
        withState(viewModel) {
            PasswordManagerSortFragment.newInstance(it.sort)
                    .show(childFragmentManager, "sort_password")
        }
    }

    override fun onSortSelected(sort: Sort) {
        // Jumps instantly when the centre item is more than twice the visible child count from the
        // top, to avoid a long smooth scroll. For example, with 8 children a centre of 20 jumps,
        // while a centre of 10 scrolls smoothly. The scroll is issued before the view model
        // re-sorts.
        if (recyclerView.getCenterItemPosition() > recyclerView.childCount * 2) recyclerView.scrollToPosition(0)
        else recyclerView.smoothScrollToPosition(0)
        viewModel.onSortChanged(sort)
    }

    private fun startTooltipAnimation(){
        val toTop = AnimationUtils.loadAnimation(context, R.anim.tooltip_oscillate_horizontal)
        // Looked up through view, so nothing is animated once the view is gone, although
        // toTop.start() still runs.
        view?.findViewById<GettingStartedTooltip>(R.id.managerTooltip)?.animation = toTop
        toTop.start()
    }

    private fun setTooltipVisible(visible: Boolean) {
        if (!visible) {
            // Stops the oscillation before hiding, so the animation does not keep running on a
            // hidden view.
            managerTooltip.clearAnimation()
            managerTooltip.visibility = View.GONE
        } else {
            managerTooltip.visibility = View.VISIBLE
            startTooltipAnimation()
        }
    }

    private fun showDeletionResult(deleted: Int) {
        val content = requireContext()
        // Only counts above 1 use the plural message; 1 (and 0) use the singular one.
        if (deleted > 1) NotificationToast(content).show(R.string.account_deleted_success_snackbar_plural)
        else NotificationToast(content).show(R.string.account_deleted_success_snackbar)
    }
}
