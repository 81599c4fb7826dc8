/*
 * Shows the alias list inside the shared manager screen and connects the alias view model's state
 * to the list adapter, the selection, the screen state and the dialogs. Deleting takes two steps:
 * onDeleteSelected either reuses a linked-alias result it already has or asks the view model to
 * validate the selection. The linked result then reaches onSelectionValidated, which asks for
 * confirmation and the master password before calling onDeleteSelection. Subscriptions keyed with
 * UniqueOnly report each error or success once, and a blocking spinner covers the screen while
 * validation or deletion is loading.
 */
package gardenor.ui.alias.manager

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.UniqueOnly
import com.airbnb.mvrx.activityViewModel
import com.airbnb.mvrx.withState
import com.gardenor.common.utility.UiUtils
import com.gardenor.common.widget.NotificationToast
import kotlinx.android.synthetic.main.fragment_manager.*
import gardenor.R
import gardenor.analytics.AddAliasEvent
import gardenor.analytics.Screen
import gardenor.api.model.data.LinkedAlias
import gardenor.ui.alias.editor.AliasEditorActivity
import gardenor.ui.common.AbstractManagerFragment
import gardenor.ui.common.AbstractManagerFragment.State
import gardenor.ui.common.BlockingSpinner
import gardenor.ui.common.Dialogs
import gardenor.ui.mpf.MasterPasswordAuthenticationDialog
import gardenor.ui.player.ExoPlayerActivity
import gardenor.ui.search.SearchingActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.ImageLoader
import gardenor.utils.NetworkUtils
import gardenor.utils.startActivity
import gardenor.utils.toWebUrl
import gardenor.widget.getCenterItemPosition

class AliasManagerFragment : AbstractManagerFragment<AliasManagerModel>(R.style.Gardenor_Theme_Overlay_Manager_Alias), AbstractManagerFragment.Sortable, AliasManagerSortFragment.Contract {

    private val viewModel: AliasManagerViewModel by activityViewModel()
    /**
     * Built on first use with no locking, because it needs the activity and is only touched from
     * UI callbacks.
     */
    private val blockingSpinner by lazy(LazyThreadSafetyMode.NONE) { BlockingSpinner(requireActivity()) }

    // Opens the contextual help only when a network connection is available
    private fun getNetworkObservable() {
        // With no network the tap does nothing and gives no feedback.
        if (NetworkUtils.isNetworkAvailable(context)) {
            WebViewActivity.launch(requireActivity(), R.string.contextual_help_title, "https://help.example/hc/articles/360033122994".toWebUrl())
        }
    }

    /**
     * Must run before the subscriptions in onViewCreated, because the data subscription casts the
     * selection adapter installed here to AliasManagerAdapter.
     */
    private fun initViews() {

        managerTooltip.visibility = View.GONE

        // One loader serves both the adapter and the placeholder thumbnail below.
        val imageLoader = ImageLoader(this)

        setSelectionAdapter(AliasManagerAdapter(imageLoader))


        fab.contentDescription = getString(R.string.a11y_aliasmanager_add_icon)

        toolbar.setTitle(R.string.aliasmanager_name)



        placeHolderPlay.setOnClickListener {
            ExoPlayerActivity.start(
                    requireActivity(),
                    resources.getString(R.string.video_videotitle_android_strongaccount)
            )
            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)

        }

        imageLoader.loadResource(R.drawable.player_thumbnail_alias_android, placeHolderBackground)
        placeHolderTitle.text = resources.getString(R.string.videotitle_android_strongaccount)


        data_state_title.text = getString(R.string.alias_mgr_no_data)

        data_explanation.text = getString(R.string.alias_mgr_no_data_explanation)

        state_icon.setImageResource(R.drawable.ic_alias)

        data_url_explanation.text = UiUtils.fromHtml(getString(R.string.zendesk_alias_mgr_link))
        data_url_explanation.paintFlags = data_url_explanation.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        data_help_layout.setOnClickListener {
            getNetworkObservable()

        }

        // The empty state shows the video placeholder in place of the icon block.
        state_icon_layout.visibility = View.GONE

        video_layout.visibility = View.VISIBLE

    }

    /**
     * A count of 1 or less gets the singular message, and 2 or more gets the plural.
     */
    private fun showDeletedNotification(deletedAliases: Int) {
        if (deletedAliases > 1) {
            NotificationToast(requireContext()).show(R.string.alias_deleted_success_snackbar_plural)
        } else {
            NotificationToast(requireContext()).show(R.string.alias_deleted_success_snackbar)
        }
    }

    /**
     * A Success result is reused without a new request. Fail or Uninitialized starts validation,
     * whose Success reaches onSelectionValidated through the linked subscription. While validation
     * is Loading, a tap does nothing, so repeated taps cannot start a second request.
     */
    override fun onDeleteSelected() {
        val linked = withState(viewModel) { it.linked }
        if (linked is Success) {
            onSelectionValidated(linked.invoke())
        } else if (linked is Fail || linked == Uninitialized) {
            viewModel.onValidateSelection()
        }
    }

    override fun onFabClick() {
        startActivity(Intent(requireContext(), AliasEditorActivity::class.java))
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        analytics.trackEvent(AddAliasEvent(Screen.ALIAS_MANAGER))
    }

    override fun showHelp() {
        WebViewActivity.launch(requireActivity(), R.string.contextual_help_title, "https://help.example/hc/articles/360033122994".toWebUrl())
    }

    override fun reload() {
        viewModel.refresh()
    }

    override fun startSearch() {
        withState(viewModel) {
            // Search opens only when there is data and a network connection, and otherwise the tap
            // is ignored.
            if (it.data.isNotEmpty() && NetworkUtils.isNetworkAvailable(context)) {
                SearchingActivity.start(requireActivity(), SearchingActivity.Type.ALIAS)
                requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        }
    }

    override fun sort() {
        withState(viewModel) {
            AliasManagerSortFragment.newInstance(it.sort).show(childFragmentManager, "sort_alias")
        }
    }

    /**
     * With no linked aliases, a plain confirmation shows the selection size. Otherwise the linked
     * dialog receives whether several aliases are selected, how many linked entries there are and
     * the sum of their counts. For example, two linked entries with counts 2 and 5 pass 2 and 7.
     * On both paths, deletion waits for master password authentication.
     */
    private fun onSelectionValidated(linked: List<LinkedAlias>) {
        withState(viewModel) {
            val authenticate = {
                MasterPasswordAuthenticationDialog.create(this) {
                    viewModel.onDeleteSelection()
                }
            }
            if (linked.isEmpty()) {
                val size = it.selection.size

                // An empty selection opens no dialog.
                if (size == 0) {
                    return@withState
                }

                val message = if (size != 1) {
                    getString(R.string.delete_alias_confirmation_plural, it.selection.size)
                } else {
                    getString(R.string.delete_alias_confirmation)
                }
                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(message)
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    authenticate()
                }
                builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
                builder.show()
            } else {
                Dialogs.createLinkedAliasDeletionDialog(
                        requireContext(),
                        it.selection.size > 1,
                        linked.size,
                        linked.sumOf(LinkedAlias::count)
                ) { authenticate() }.show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        viewModel.selectSubscribe(AliasManagerState::data) {
            (getSelectionAdapter() as AliasManagerAdapter).aliases = it
        }
        viewModel.selectSubscribe(AliasManagerState::selection) {
            updateSelection(it)
        }
        // A pending deletion or validation always shows REFRESHING, whatever the data holds.
        // Otherwise a fetch that is loading gives LOADING when the list is empty (a first load)
        // and REFRESHING when it has data. When nothing is loading, the state is EMPTY or RESULT
        // depending on the data.
        viewModel.selectSubscribe(AliasManagerState::data, AliasManagerState::fetch, AliasManagerState::deletion, AliasManagerState::linked) { data, fetch, deletion, linked ->
            val state = if (deletion is Loading || linked is Loading) {
                State.REFRESHING
            } else {
                val refreshing = fetch is Loading
                when {
                    refreshing && data.isEmpty() -> State.LOADING
                    refreshing && data.isNotEmpty() -> State.REFRESHING
                    data.isEmpty() -> State.EMPTY
                    else -> State.RESULT
                }
            }
            updateState(state)
        }

        // UniqueOnly makes each deletion result handled once, so it is not shown again when the
        // subscription is re-created. The Success value is the number of deleted aliases, and it
        // picks the singular or plural toast.
        viewModel.selectSubscribe(AliasManagerState::deletion, UniqueOnly("deletion")) {
            if (it is Fail) {
                handleError(it.error)
            } else if (it is Success) {
                showDeletedNotification(it.invoke())
            }
        }

        // Only failures matter here, because successful fetches already reach the screen through
        // the data subscriptions.
        viewModel.selectSubscribe(AliasManagerState::fetch, UniqueOnly("fetch")) {
            if (it is Fail) {
                handleError(it.error)
            }
        }

        // Validation started from onDeleteSelected returns here, and its Success goes on to the
        // same confirmation flow.
        viewModel.selectSubscribe(AliasManagerState::linked, UniqueOnly("validate")) {
            if (it is Fail) {
                handleError(it.error)
            } else if (it is Success) {
                onSelectionValidated(it.invoke())
            }
        }

        // Keeps the screen blocked for exactly as long as validation or deletion is loading.
        viewModel.selectSubscribe(AliasManagerState::linked, AliasManagerState::deletion) { linked, deletion ->
            if (linked is Loading || deletion is Loading) {
                blockingSpinner.show()
            } else {
                blockingSpinner.hide()
            }
        }
    }

    override fun onAllCleared() {
        viewModel.onSelectionCleared()
    }

    override fun onSelectionChanged(position: Int, isChecked: Boolean) {
        viewModel.onSelectionChanged(position, isChecked)
    }

    override fun onSortChanged(sort: Sort) {
        // When the centered item is more than twice the number of attached children from the top,
        // the list jumps instead of animating. For example, with 10 children and the center at
        // position 25, it jumps; at position 15, it scrolls smoothly.
        if(recyclerView.getCenterItemPosition()> (recyclerView.childCount*2))
            (recyclerView).scrollToPosition(0)
        else
            (recyclerView).smoothScrollToPosition(0)

        // The new sort is applied after the scroll back to the top has started.
        viewModel.onSortChanged(sort)
    }


}
