/*
 * Shows the tracker-filter screen: a switch that starts or stops the filtering VPN service, a
 * summary of detected and blocked trackers, and a list of per-tracker counts. The fragment binds
 * to TrackerFilterService between onStart and onStop and registers itself as the binder's
 * listener. Through that listener it keeps the switch in step with the service and refreshes
 * statistics. Each statistics refresh rebuilds the list adapter and then calls updateFilterState,
 * which picks which of the list, preamble and help panel are visible from the switch state and the
 * adapter size. A getting-started tooltip and a congratulations dialog are driven by the shared
 * GettingStartedStateManager flow state.
 */
package gardenor.ui.tracker

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.gardenor.utility.Constants
import com.gardenor.vpn.VpnService
import com.gardenor.vpn.VpnStatistics

import gardenor.R
import gardenor.analytics.ChangeTrackersStatusEvent
import gardenor.analytics.Screen
import gardenor.di.android.scopeOf
import gardenor.service.TrackerFilterService
import gardenor.ui.BaseFragment
import gardenor.ui.common.AbstractManagerFragment
import gardenor.ui.common.CongratDialogs
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.getting_started.GettingStartedTooltip
import gardenor.ui.home.HomeActivity
import gardenor.ui.player.ExoPlayerActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.ImageLoader
import gardenor.utils.NetworkUtils
import gardenor.widget.CompositeBadgeView

class TrackerManagerFragment : BaseFragment(
    R.layout.tracker_list_fragment,
    R.style.Gardenor_Theme_Overlay_Manager_Tracker
), VpnService.Listener {

  /**
   * Resolved lazily through getStateManager, so the scope lookup happens on first use rather than
   * at construction.
   */
  private val stateManagerLazy = scopeOf().inject<GettingStartedStateManager>()

  /**
   * Non-null only while the fragment is registered as the service's listener; onStart binds only
   * when it is null.
   */
  private var binder: VpnService.Binder? = null
  /**
   * Records whether bindService returned true, so onStop calls unbindService only for a bind that
   * succeeded.
   */
  private var bound = false
  private val serviceConnection = object : ServiceConnection {

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
      // Field is assigned only after setup below succeeds, and onStop unregisters only when it is
      // set.
      check(binder == null) { "already bound" }
      val binder = iBinder as VpnService.Binder
      binder.register(this@TrackerManagerFragment)
      // The switch is enabled only once the service is reachable. Setting isChecked below fires
      // the checked-change listener from onStart when the value changes, so a running service
      // turns the switch on and also triggers updateFilterState and setVpnEnabled(true).
      requireView().findViewById<SwitchCompat>(R.id.vpnSwitch).isEnabled = true
      requireView().findViewById<SwitchCompat>(R.id.vpnSwitch).isChecked = binder.isActive
      updateStatistics(binder.statistics())
      this@TrackerManagerFragment.binder = binder
    }

    // Only disables the switch; binder stays set, so onStart does not bind again until onStop has
    // cleared it.
    override fun onServiceDisconnected(componentName: ComponentName) {
      requireView().findViewById<SwitchCompat>(R.id.vpnSwitch).isEnabled = false
    }
  }


  private fun startTutorialAnimation(){
    val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.tooltip_oscillate_horizontal)
    requireView().findViewById<GettingStartedTooltip>(R.id.trackerTutorialLayout).animation = animation
    animation.start()
  }

  private fun setupToolbar(){
    requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).isVisible = false
    // Sort is shown only when the toolbar object itself implements Sortable.
    requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_sort).isVisible =
      requireView().findViewById<Toolbar>(R.id.toolbar) is AbstractManagerFragment.Sortable

    requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { menuItem ->
      when (menuItem.itemId) {
        R.id.menu_help -> {
          WebViewActivity.open(
            requireActivity(),
            R.string.contextual_help_title,
            Uri.parse("https://help.vendor.example/hc/articles/360033122654")
          )
        }
        R.id.menu_contact -> {
          WebViewActivity.open(
            requireActivity(),
            R.string.action_feedback,
            Constants.WEBVIEW_FEEDBACK_URL,
            true
          )
        }
      }
      // Every menu click is reported as handled, including items not matched above.
      true
    }
  }

  private fun setupHelpView() {

    val stateIconView = requireView().findViewById<View>(R.id.helpView)
      .findViewById<ImageView>(com.gardenor.application.R.id.state_icon)
    val messageView = requireView().findViewById<View>(R.id.helpView)
      .findViewById<TextView>(com.gardenor.application.R.id.data_explanation)
    val zendeskLink = requireView().findViewById<View>(R.id.helpView)
      .findViewById<TextView>(com.gardenor.application.R.id.data_url_explanation)

    stateIconView.setImageResource(R.drawable.ic_tracker)
    messageView.text = getString(R.string.tracker_mgr_not_blocked_explanation)

    requireView().findViewById<TextView>(R.id.placeHolderTitle).text = this.resources.getString(R.string.trackermanager_zerostate_video_title)

    requireView().findViewById<ImageButton>(R.id.placeHolderPlay).setOnClickListener{
      val videoIntent = Intent(requireActivity(), ExoPlayerActivity::class.java)
      startActivity(videoIntent)
    }


    val imageLoader = ImageLoader(this)
    val placeHolderImageView: ImageView = requireView().findViewById(R.id.placeHolderBackground)

    imageLoader.loadResource(R.drawable.player_thumbnail_tracker_android, placeHolderImageView)

    zendeskLink.text = Html.fromHtml(getString(R.string.zendesk_tracker_mgr_link))
    zendeskLink.paintFlags = zendeskLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    // Tapping the help layout opens the help page only while the device has a network connection;
    // otherwise the tap does nothing.
    requireView().findViewById<View>(R.id.helpView).findViewById<View>(com.gardenor.application.R.id.data_help_layout)
      .setOnClickListener {
        if (NetworkUtils.isConnected(requireContext())) {
          WebViewActivity.open(
            requireActivity(),
            R.string.contextual_help_title,
            Uri.parse("https://help.vendor.example/hc/articles/360033122654")
          )
        }
      }
  }

  /**
   * A RecyclerView with no adapter yet counts as empty, since a null itemCount falls back to 0.
   */
  private fun isAdapterEmpty(): Boolean {
    val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    return (recyclerView.adapter?.itemCount ?: 0) == 0
  }


  private fun showCongratsDialog() {
    // Casts the host to HomeActivity, so this requires the fragment to live inside HomeActivity
    // whenever the state manager is enabled.
    CongratDialogs.createTrackersCongratsDialog(requireContext()).show { dialog ->
      if (getStateManager().isEnabled) {
        (requireActivity() as HomeActivity).selectTab(HomeActivity.Tab.HOME)
      }
      dialog.dismiss()
    }
  }

  /**
   * The tutorial tooltip replaces the badge and status title only while the BLOCK_TRACKERS flow is
   * active and the switch is off. In every other case the tooltip's animation is cleared before it
   * is hidden, so it does not keep running while invisible.
   */
  private fun updateTrackerViews() {
    if (getStateManager().isFlowActive(GettingStartedStateManager.Flow.BLOCK_TRACKERS) && !requireView().findViewById<SwitchCompat>(R.id.vpnSwitch).isChecked) {
      requireView().findViewById<CompositeBadgeView>(R.id.trackerBadge).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.trackerStatusTitle).visibility = View.GONE
      requireView().findViewById<GettingStartedTooltip>(R.id.trackerTutorialLayout).visibility = View.VISIBLE
      startTutorialAnimation()
    }else{
      requireView().findViewById<CompositeBadgeView>(R.id.trackerBadge).visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.trackerStatusTitle).visibility = View.VISIBLE
      requireView().findViewById<GettingStartedTooltip>(R.id.trackerTutorialLayout).clearAnimation()
      requireView().findViewById<GettingStartedTooltip>(R.id.trackerTutorialLayout).visibility = View.GONE
    }
  }

  /**
   * Turning on first asks the platform whether VPN consent is still needed. A non-null consent
   * intent is launched, and the result comes back in onActivityResult under PREPARE_VPN_SERVICE.
   */
  private fun setVpnEnabled(enabled: Boolean) {
    if (enabled) {
      val prepare = android.net.VpnService.prepare(requireContext())
      if (prepare != null) {
        // User has not yet approved the VpnService
        startActivityForResult(prepare, PREPARE_VPN_SERVICE)
      } else {
        // User has already approved the VPN service
        TrackerFilterService.start(requireContext())
      }
    } else {
      TrackerFilterService.stop(requireContext())
    }
  }

  /**
   * When the filter is off, the list and preamble are hidden and the help panel explains the
   * blocked state. When it is on, the list is shown, and the help panel appears with the no-data
   * title only when the adapter has no rows.
   */
  private fun updateFilterState(isFilterEnabled: Boolean) {

    if (!isFilterEnabled) {
      requireView().findViewById<ConstraintLayout>(R.id.preamble).visibility = View.GONE
      requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
      requireView().findViewById<LinearLayout>(R.id.helpViewRoot).visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.data_state_title).text =
        getString(R.string.tracker_mgr_not_blocked)
      requireView().findViewById<TextView>(R.id.data_explanation).text = this.resources.getString(R.string.tracker_mgr_not_blocked_explanation)
      requireView().findViewById<TextView>(R.id.trackerStatusTitle).text = this.resources.getString(R.string.trackermanager_toggle_filter_not_active)

    } else {
      requireView().findViewById<ConstraintLayout>(R.id.preamble).visibility = View.VISIBLE
      requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

      requireView().findViewById<TextView>(R.id.data_explanation).text = this.resources.getString(R.string.tracker_mgr_enabled_not_blocked_explanation)
      requireView().findViewById<TextView>(R.id.trackerStatusTitle).text = this.resources.getString(R.string.trackermanager_toggle_filter_active)

      if (isAdapterEmpty()) {
        requireView().findViewById<LinearLayout>(R.id.helpViewRoot).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.data_state_title).text =
          getString(R.string.tracker_mgr_no_data)
      } else {
        requireView().findViewById<LinearLayout>(R.id.helpViewRoot).visibility = View.GONE
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // Skips binding while still registered from an earlier start.
    if (binder == null) {
      bound = requireActivity().bindService(
        Intent(requireContext(), TrackerFilterService::class.java),
        serviceConnection,
        Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT
      )
    }

    // Set here rather than in onViewCreated, so changes made to the switch before this point do
    // not start or stop the service.
    requireView().findViewById<SwitchCompat>(R.id.vpnSwitch)
      .setOnCheckedChangeListener { _, isChecked ->
        updateFilterState(isChecked)
        setVpnEnabled(isChecked)
      }
  }

  override fun onStop() {
    // Unregister before unbinding and clear the field, so the next onStart binds again and
    // onServiceConnected's check passes.
    binder?.also {
      it.unregister(this)
      binder = null
    }
    if (bound) {
      requireActivity().unbindService(serviceConnection)
      bound = false
    }
    super.onStop()
  }

  override fun onResume() {
    super.onResume()
    // Refreshes the tooltip and, if already connected, the statistics each time the screen comes
    // back to the foreground.
    updateTrackerViews()
    binder?.let {
      updateStatistics(it.statistics())
    }
  }

  /**
   * Setting isChecked also runs the checked-change listener when the value changes, so the filter
   * views are updated as well.
   */
  override fun onStateChanged(isActive: Boolean) {
    requireView().findViewById<SwitchCompat>(R.id.vpnSwitch).isChecked = isActive

    // Example: the service becomes active after the flow was already completed while another flow
    // is current. Both sides of the OR are false, so no dialog appears. A first-time activation
    // marks the flow current and completed, then shows the congratulations dialog.
    if (isActive && (!getStateManager().isFlowCompleted(GettingStartedStateManager.Flow.BLOCK_TRACKERS) || getStateManager().getCurrentFlow() == GettingStartedStateManager.Flow.BLOCK_TRACKERS)) {
      getStateManager().setCurrentFlow(GettingStartedStateManager.Flow.BLOCK_TRACKERS)
      getStateManager().completeFlow(GettingStartedStateManager.Flow.BLOCK_TRACKERS)
      showCongratsDialog()
    }
    updateTrackerViews()
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    ViewCompat.requestApplyInsets(view)

    // When the tooltip reports it has finished, the views are re-evaluated against the current
    // flow state.
    requireView().findViewById<GettingStartedTooltip>(R.id.trackerTutorialLayout).setFinishCallback {
      updateTrackerViews()
    }

    setupToolbar()
    setupHelpView()
    // Starts unchecked and stays disabled until onServiceConnected supplies the real state.
    view.findViewById<SwitchCompat>(R.id.vpnSwitch).isChecked = false
    view.findViewById<SwitchCompat>(R.id.vpnSwitch)
      .setOnClickListener {
        analytics.trackEvent(ChangeTrackersStatusEvent(Screen.TRACKER_MANAGER))
      }  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == PREPARE_VPN_SERVICE) {
      // On consent, setVpnEnabled runs again; prepare should then return null, so the service is
      // started directly.
      if (resultCode == Activity.RESULT_OK) {
        setVpnEnabled(true)
      } else {
        // User has dismissed the VPN Consent dialog, enforce the toggle off
        requireView().findViewById<SwitchCompat>(R.id.vpnSwitch).isChecked = false
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  private fun updateStatistics(vpnStatistics: VpnStatistics) {
    // Stops the view lookups below from running once the fragment is detached or being removed.
    if (!isAdded || isRemoving) return

    val trackers = vpnStatistics.entries()
    // Rows are ordered by ascending count, so the most frequently seen trackers appear last.
    val statsEntries = trackers.sortedBy { it.count() }.toTypedArray()
    requireView().findViewById<TextView>(R.id.trackerTotalDetectedCount).text = trackers.size.toString()
    requireView().findViewById<TextView>(R.id.trackerTimesBlockedCount).text = vpnStatistics.total().toString()

    // Example: zero or one tracker uses the singular advertiser label, and two or more use the
    // plural. The blocked-times label below follows the same rule against total().
    if (trackers.size <= 1){
      requireView().findViewById<TextView>(R.id.trackerTotalDetectedLabel).setText(R.string.trackers_title_1_advertiser_title)
    } else {
      requireView().findViewById<TextView>(R.id.trackerTotalDetectedLabel).setText(R.string.trackers_title_advertiser_title)
    }
    if (vpnStatistics.total() <= 1){
      requireView().findViewById<TextView>(R.id.trackerTimesBlockedLabel).setText(R.string.trackers_title_1_times)
    } else {
      requireView().findViewById<TextView>(R.id.trackerTimesBlockedLabel).setText(R.string.trackers_title_times)
    }
    // A new adapter is created on every refresh rather than updating the existing one. The filter
    // state is recomputed afterwards because the help panel depends on the new item count.
    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = Adapter(statsEntries)
    updateFilterState(requireView().findViewById<SwitchCompat>(R.id.vpnSwitch).isChecked)
  }

  /**
   * The first call triggers the lazy injection.
   */
  private fun getStateManager() = stateManagerLazy.value

  /**
   * Holds a fixed array of entries; the list changes only by replacing the whole adapter.
   */
  private class Adapter(private val entries: Array<VpnStatistics.Entry>) :
      RecyclerView.Adapter<Adapter.ListItemViewHolder>() {

    /**
     * Uses the position as the id, so ids are not stable across refreshes that reorder entries.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
      return ListItemViewHolder(
          LayoutInflater.from(parent.context).inflate(R.layout.tracker_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
      holder.bind(entries[position])
    }

    class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val nameView: TextView = itemView.findViewById(R.id.advertiser_name)
      private val countView: TextView = itemView.findViewById(R.id.times)

      fun bind(item: VpnStatistics.Entry) {
        countView.text = item.count().toString()
        // An entry with an empty name is shown under the generic miscellaneous label.
        nameView.text = if (item.name().isEmpty()) itemView.resources.getString(R.string.trackers_misc) else item.name()
      }
    }
  }

  companion object {
    /**
     * Request code for the VPN consent activity, matched in onActivityResult.
     */
    private const val PREPARE_VPN_SERVICE = 6772
  }
}
