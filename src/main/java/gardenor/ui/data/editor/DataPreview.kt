/*
 * Shows one company's stored data in two tabs: tab 0 holds items whose isOffline() is false and
 * tab 1 holds those where it is true, under a collapsing header that shrinks the company icon as
 * the list scrolls. onResume registers this activity as a DataPreviewDisplayListener and calls
 * loadData. Data that arrives in onDataLoaded is counted, kept in allItems, filtered into
 * visibleItems for the selected tab, and then the list or the empty state is shown. The fields
 * collectedCount, manualCount, showInfo and selectAddedTabPending are shared by the tab listener,
 * the load callbacks and the visibility helpers, so each helper reads the counts from the last
 * load. Closing the info banner is saved in UserSettings, so the banner and its header height stay
 * hidden on later visits.
 */
package gardenor.ui.data.editor

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.gardenor.common.widget.NotificationToast
import kotlin.Lazy
import gardenor.R
import gardenor.api.model.data.Company
import gardenor.api.model.data.PageInterface
import gardenor.di.android.scopeOf
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.settings.UserSettings
import gardenor.ui.BaseActivity
import gardenor.ui.common.CongratDialogs
import gardenor.ui.data.generator.GenerateDataActivity
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.home.HomeActivity
import gardenor.utils.ImageLoader
import gardenor.utils.NetworkUtils
import gardenor.utils.setWindowOption
import gardenor.view.PreDrawObserver
import gardenor.view.gone
import gardenor.view.show
import gardenor.widget.CompositeBadgeView

@LockScreenProtected
class DataPreview : BaseActivity(), DataPreviewDisplayListener {

    companion object {
        /**
         * Returns null when the "company" extra is missing, because the nullable cast accepts a
         * null extra.
         */
        private fun readCompany(intent: Intent): Company? {
            return intent.getSerializableExtra("company") as Company?
        }

        /**
         * Must use the same key that readCompany reads, or the opened screen finishes at once.
         */
        private fun putCompany(intent: Intent, company: Company) {
            intent.putExtra("company", company)
        }

        /**
         * Defaults to true, so the info banner shows until the user closes it once.
         */
        private fun readInfoShown(userSettings: UserSettings): Boolean {
            return userSettings.getBoolean("SHARED_PREF_SHOW_DATA_INFO", true)
        }

        private fun writeInfoShown(userSettings: UserSettings, value: Boolean) {
            userSettings.putBoolean("SHARED_PREF_SHOW_DATA_INFO", value)
        }

        /**
         * Builds the intent that readCompanyFromIntent later unpacks.
         */
        fun start(context: Context, company: Company) {
            val intent = Intent(context, DataPreview::class.java)
            DataPreview.putCompany(intent, company)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned by readCompanyFromIntent, which onCreate calls before setupViews reads the name,
     * host, badge and id.
     */
    private lateinit var mCompany: Company
    lateinit var mInteractor: DataPreviewInteractor
    /**
     * Set when the manual-data getting-started flow is active, or when the first load has no
     * collected items. onDataLoaded clears it once and selects tab 1.
     */
    private var selectAddedTabPending = false
    /**
     * Both counts are rebuilt by updateCounts on every load, and PageInterface items are left out
     * of both. They, not visibleItems, decide whether the list or the empty state shows.
     */
    private var collectedCount = 0
    private var manualCount = 0
    /**
     * Stays false through the first updateCounts call, because onDataLoaded sets it only
     * afterwards. This limits the automatic switch to tab 1 to the first load.
     */
    private var firstLoadDone = false
    private lateinit var observer: PreDrawObserver<TextView>

    /**
     * True only while tab 0 is selected and the banner has not been closed. animateVisibility
     * reads it to decide whether the banner is shown again.
     */
    private var showInfo = true
    /**
     * The scope is captured when the field is initialised, but the manager is resolved only on
     * first access.
     */
    private val gettingStartedStateLazy: Lazy<GettingStartedStateManager> = scopeOf().let { scope ->
        lazy { scope.get<GettingStartedStateManager>(GettingStartedStateManager::class, null, null) }
    }
    private val gettingStartedState: GettingStartedStateManager by gettingStartedStateLazy
    private val userSettingsLazy: Lazy<UserSettings> = scopeOf().let { scope ->
        lazy { scope.get<UserSettings>(UserSettings::class, null, null) }
    }
    private val userSettings: UserSettings by userSettingsLazy
    /**
     * A fresh list replaces it on every filterItems call. allItems holds the full, unfiltered
     * result of the last load.
     */
    private var visibleItems = arrayListOf<Any>()
    private var allItems = arrayListOf<Any>()

    /**
     * Every exit, including the one for a missing company, slides the screen down.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setWindowOption(true)
        setContentView(R.layout.data_preview)

        mInteractor = DataPreviewInteractor()

        // Runs when the title is about to be drawn. With an empty subtitle it centres the
        // guideline on the title. For example, a title height of 40 and an icon size of 80 give
        // 40*0.5/80+0.5 = 0.75.
        observer = PreDrawObserver(
            findViewById<TextView>(
                R.id.dataPreviewTitle
            ), object : PreDrawObserver.Callback<TextView> {
                override fun onViewReady(view: TextView): Boolean {
                    val text = findViewById<TextView>(R.id.dataPreviewSubtitle).text
                    if (text.isEmpty()) {
                        findViewById<Guideline>(R.id.headerGuideline)
                            .setGuidelinePercent((view.height * 0.5 / resources.getDimension(R.dimen.header_manager_company_icon_size) + 0.5).toFloat())
                    }
                    return true
                }
            })

        // The company must be read first, since setupViews uses mCompany right away.
        readCompanyFromIntent()
        setupViews()

        // The tab switch happens later, once onDataLoaded has items to show.
        if (gettingStartedState.isFlowActive(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA)) {
            selectAddedTabPending = true
        }
    }

    override fun onDestroy() {
        observer.cancel()
        super.onDestroy()
    }

    /**
     * Removing the listener on pause pairs with adding it in onResume, so callbacks reach only a
     * visible activity.
     */
    override fun onPause() {
        mInteractor.removeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mInteractor.addListener(this)
        // Reloading on every resume brings in items added in GenerateDataActivity after the user
        // returns.
        loadData()
    }

    private fun setupViews() {
        val imageLoader = ImageLoader(this)

        imageLoader.loadCompanyBadge(mCompany, findViewById<CompositeBadgeView>(R.id.dataPreviewHeaderIcon))
        findViewById<TextView>(R.id.dataPreviewTitle).text = mCompany.name
        findViewById<TextView>(R.id.dataPreviewSubtitle).text = mCompany.host

        findViewById<CompositeBadgeView>(R.id.dataPreviewCloseIcon).setOnClickListener { onBackPressed() }

        findViewById<Button>(R.id.dataPreviewAddNewData).setOnClickListener {
            GenerateDataActivity.launch(this, mCompany)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        findViewById<TabLayout>(R.id.dataPreviewTabLayout).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Filtering runs before animateVisibility so the list already holds the new tab's
                // items when the transition starts.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    filterItems()
                    // The banner belongs to tab 0 only. Returning to tab 0 shows it again unless
                    // it was closed.
                    showInfo = tab.position == 0 && readInfoShown(userSettings)
                    animateVisibility()
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}
            })
        }

        // The adapter starts with the still-empty visibleItems. Later loads hand it new lists
        // through setItems.
        val adapter = DataPreviewAdapter(
            activity = this,
            dataParameters = visibleItems,
            company = mCompany
        )

        adapter.setHasStableIds(true)

        findViewById<RecyclerView>(R.id.dataPreviewRecycler).apply {
            layoutManager = LinearLayoutManager(this@DataPreview)
            setAdapter(adapter)
            adapter.notifyDataSetChanged()
        }

        setupHeaderAnimation()
        setupInfoBanner()
    }

    /**
     * With no network, no load is requested, so no callback follows and the current list stays as
     * it is.
     */
    private fun loadData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            mInteractor.loadPages(mCompany.id)
        }
    }

    /**
     * Dismissing the dialog opens the home tab and closes this screen.
     */
    private fun showCongratsDialog() {
        CongratDialogs.createDataCongratsDialog(this)
            .show { dialog: Dialog ->
                dialog.dismiss()
                HomeActivity.start(this, HomeActivity.Tab.HOME)
                finish()
            }
    }

    /**
     * Tab 0 keeps PageInterface and ParameterViewModel items that are online, and tab 1 keeps
     * those that are offline. Items of any other type appear in neither tab. For example, [online
     * page, offline parameter, online parameter] gives 2 items on tab 0 and 1 on tab 1.
     */
    private fun filterItems() {
        visibleItems =
            if (findViewById<TabLayout>(R.id.dataPreviewTabLayout).selectedTabPosition == 0)
                ArrayList(
                    allItems.filter {
                        (it is PageInterface && !it.isOffline()) ||
                                it is ParameterViewModel && !it.isOffline()
                    }
                )
            else
                ArrayList(
                    allItems.filter {
                        (it is PageInterface && it.isOffline()) ||
                                it is ParameterViewModel && it.isOffline()
                    }
                )

        val adapter = findViewById<RecyclerView>(R.id.dataPreviewRecycler).getAdapter() as DataPreviewAdapter
        adapter.setItems(visibleItems)
    }

    /**
     * Chooses the empty-state title and description for the selected tab. Both callers invoke it
     * only when that tab's count is zero.
     */
    private fun updateEmptyState() {
        if (findViewById<TabLayout>(R.id.dataPreviewTabLayout).selectedTabPosition == 0) {
            findViewById<TextView>(
                R.id.dataPreviewEmptyStateTitle
            ).text = resources.getString(R.string.datamanager_no_data_collected_title)
            findViewById<TextView>(
                R.id.dataPreviewEmptyStateDescription
            ).text = resources.getString(R.string.datamanager_no_data_collected_description)
        } else {
            findViewById<TextView>(
                R.id.dataPreviewEmptyStateTitle
            ).text = resources.getString(R.string.datamanager_no_data_added_title)
            findViewById<TextView>(
                R.id.dataPreviewEmptyStateDescription
            ).text = resources.getString(R.string.datamanager_no_data_added_description)
        }
    }

    /**
     * Switches views without a transition, for use after a load. Because pages are not counted, a
     * tab that holds only pages still shows the empty state.
     */
    private fun updateListVisibility() {
        if (findViewById<TabLayout>(R.id.dataPreviewTabLayout).selectedTabPosition == 0) {
            if (collectedCount == 0) {
                // Alpha is reset to 1 on the view being shown, in case an earlier animation left
                // it faded.
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).setVisibility(View.GONE)
                findViewById<ScrollView>(
                    R.id.dataPreviewEmptyStateScrollLayout
                ).setVisibility(View.VISIBLE)
                findViewById<ScrollView>(R.id.dataPreviewEmptyStateScrollLayout).setAlpha(1.0f)
                updateEmptyState()
            } else {
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).setVisibility(View.VISIBLE)
                findViewById<ScrollView>(
                    R.id.dataPreviewEmptyStateScrollLayout
                ).setVisibility(View.GONE)
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).setAlpha(1.0f)
            }
        } else {
            if (manualCount == 0) {
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).setVisibility(View.GONE)
                findViewById<ScrollView>(
                    R.id.dataPreviewEmptyStateScrollLayout
                ).setVisibility(View.VISIBLE)
                findViewById<ScrollView>(R.id.dataPreviewEmptyStateScrollLayout).setAlpha(1.0f)
                updateEmptyState()
            } else {
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).setVisibility(View.VISIBLE)
                findViewById<ScrollView>(
                    R.id.dataPreviewEmptyStateScrollLayout
                ).setVisibility(View.GONE)
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).setAlpha(1.0f)
            }
        }
    }

    /**
     * Works like updateListVisibility, but inside a delayed transition on the coordinator so the
     * changes animate. It also handles the banner, which is always hidden on tab 1.
     */
    private fun animateVisibility() {
        TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.dataPreviewCoordinator))
        if (findViewById<TabLayout>(R.id.dataPreviewTabLayout).selectedTabPosition == 0) {
            if (collectedCount == 0) {
                updateEmptyState()
                findViewById<ScrollView>(R.id.dataPreviewEmptyStateScrollLayout).show()
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).gone()
                if (showInfo) {
                    findViewById<ConstraintLayout>(R.id.dataPreviewInfoLayout).show()
                }
            } else {
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).show()
                findViewById<ScrollView>(R.id.dataPreviewEmptyStateScrollLayout).gone()
                if (showInfo) {
                    findViewById<ConstraintLayout>(R.id.dataPreviewInfoLayout).show()
                }
            }
        } else {
            if (manualCount == 0) {
                updateEmptyState()
                findViewById<ScrollView>(R.id.dataPreviewEmptyStateScrollLayout).show()
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).gone()
                findViewById<ConstraintLayout>(R.id.dataPreviewInfoLayout).gone()
            } else {
                findViewById<RecyclerView>(R.id.dataPreviewRecycler).show()
                findViewById<ScrollView>(R.id.dataPreviewEmptyStateScrollLayout).gone()
                findViewById<ConstraintLayout>(R.id.dataPreviewInfoLayout).gone()
            }
        }
    }

    /**
     * The flow is completed before the dialog is shown, so the congratulation appears only once.
     */
    override fun onLoading() {
        loadData()

        if (gettingStartedState.isFlowActive(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA)) {
            gettingStartedState.completeFlow(GettingStartedStateManager.Flow.CREATE_MANUAL_DATA)
            showCongratsDialog()
        }
    }

    /**
     * Shows the deletion toast and then reloads so the removed items disappear.
     */
    override fun onComplete() {
        NotificationToast(this).show(R.string.data_deleted_success_snackbar)
        loadData()
    }

    override fun onError(e: Throwable) {

    }

    override fun onEmpty() {}

    override fun onRetry() {}

    /**
     * Hands the list straight to the adapter, without updating allItems, the counts or the tab
     * filter.
     */
    override fun onDataUpdated(items: List<Any>) {
        findViewById<RecyclerView>(R.id.dataPreviewRecycler).getAdapter().let {
            (it as DataPreviewAdapter).setItems(items)
        }
    }

    override fun onDataRefreshed(items: List<Any>) {
        val adapter = findViewById<RecyclerView>(R.id.dataPreviewRecycler).getAdapter() as DataPreviewAdapter
        adapter.setItems(items)
    }

    /**
     * Order matters here. updateCounts runs before firstLoadDone is set so the first-load check
     * works. The items are filtered before the visibility change. The tab is selected last, so
     * onTabSelected filters and animates again for tab 1.
     */
    override fun onDataLoaded(data: List<Any>) {
        updateCounts(data)
        firstLoadDone = true
        allItems = ArrayList(data)
        filterItems()
        updateListVisibility()

        if (selectAddedTabPending) {
            selectAddedTabPending = false
            findViewById<TabLayout>(R.id.dataPreviewTabLayout).getTabAt(1)?.select()
        }
    }

    /**
     * Skips PageInterface items. Offline ParameterViewModel items count as manual, and every other
     * item counts as collected. For example, 2 online parameters and 1 offline one give
     * collectedCount 2 and manualCount 1, joined by " - ". With no items, both counts are 0, the
     * text is empty, and on the first load tab 1 is queued.
     */
    private fun updateCounts(data: List<Any>) {
        manualCount = 0
        collectedCount = 0
        for (item in data) {
            if (item is PageInterface) continue

            if (item is ParameterViewModel && item.isOffline()) {
                manualCount++
            } else {
                collectedCount++
            }
        }

        var countString = ""

        if (collectedCount > 1) {
            countString += resources.getString(R.string.datamanager_number_of_data_collected_plural, collectedCount)
        } else if (collectedCount == 1) {
            countString += resources.getString(R.string.datamanager_number_of_data_collected, collectedCount)
        } else if (collectedCount == 0 && !firstLoadDone) {
            // No collected data on the first load makes onDataLoaded switch away from the first tab.
            selectAddedTabPending = true
        }

        // The separator appears only when both parts of the text are present.
        if (collectedCount >= 1 && manualCount >= 1) {
            countString += " - "
        }

        if (manualCount > 1) {
            countString += resources.getString(R.string.datamanager_number_of_data_manual_plural, manualCount)
        } else if (manualCount == 1) {
            countString += resources.getString(R.string.datamanager_number_of_data_manual, manualCount)
        }

        findViewById<TextView>(R.id.dataPreviewDataCollectedCount).text = countString
    }

    /**
     * A missing company ends the screen through finish.
     */
    private fun readCompanyFromIntent() {
        val company = readCompany(intent)

        if (company != null) {
            mCompany = company
        } else {
            finish()
        }
    }

    /**
     * Precomputes the sizes that the offset listener blends between the expanded and collapsed
     * header.
     */
    private fun setupHeaderAnimation() {
        val marginLarge = resources.getDimension(R.dimen.margin_large)
        val marginSmall = resources.getDimension(R.dimen.margin_small)
        val marginDiff = marginLarge - marginSmall
        val badgeLargeIconSize = resources.getDimension(R.dimen.badge_large_icon_size)
        val maxIconSize = resources.getDimension(R.dimen.header_manager_company_icon_size)
        val minIconSize = resources.getDimension(R.dimen.header_manager_company_min_icon_size)
        val iconSizeDiff = maxIconSize - minIconSize

        // Mirrors the height cut made when the banner is closed, so an already-closed banner does
        // not leave empty header space.
        if (!readInfoShown(userSettings)) findViewById<CollapsingToolbarLayout>(R.id.dataPreviewCollapsingLayout).minimumHeight =
            findViewById<CollapsingToolbarLayout>(R.id.dataPreviewCollapsingLayout).minimumHeight - resources.getDimensionPixelSize(R.dimen.header_data_manager_info_height)

        // Shrinks the company icon and fades the subtitle as the app bar collapses
        findViewById<AppBarLayout>(R.id.dataPreviewAppBar)
            .addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener {
                // Starts at 0, so a first callback at offset 0 returns early and the header keeps
                // its inflated layout.
                var lastVerticalOffset = 0
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    val absValue = Math.abs(verticalOffset)
                    // Clamped to the range 0 to 1. For example, with icon sizes 80 and 40 and
                    // margins 24 and 8, the divisor is 40 + 2*16 = 72. An offset of -36 then gives
                    // percent 0.5, an icon of 60, a data margin of 16 and an icon top margin of
                    // 24+20+8 = 52.
                    val percent =
                        Math.max(0f, Math.min(1f, absValue / (iconSizeDiff + 2 * marginDiff)))
                    val iconSize = (maxIconSize - iconSizeDiff * percent).toInt()
                    val dataLayoutMargin = (marginLarge - marginDiff * percent).toInt()

                    if (verticalOffset == lastVerticalOffset) {
                        return
                    }

                    lastVerticalOffset = verticalOffset

                    val iconlayoutParams =
                        findViewById<CompositeBadgeView>(R.id.dataPreviewHeaderIcon).layoutParams as ConstraintLayout.LayoutParams

                    iconlayoutParams.topMargin =
                        (marginLarge + iconSizeDiff * percent + marginDiff * percent).toInt()
                    iconlayoutParams.height =
                        iconSize
                    iconlayoutParams.width =
                        iconSize
                    findViewById<CompositeBadgeView>(R.id.dataPreviewHeaderIcon).layoutParams =
                        iconlayoutParams

                    findViewById<CompositeBadgeView>(R.id.dataPreviewHeaderIcon).let {
                        // The badge scales by the same ratio as the icon. At an icon of 60 out of
                        // 80, it gets 75% of badgeLargeIconSize.
                        it.badge.iconSize = (iconSize / maxIconSize * badgeLargeIconSize).toInt()
                    }

                    val textLayoutParams =
                        findViewById<ConstraintLayout>(R.id.dataPreviewDataLayout).layoutParams as ConstraintLayout.LayoutParams

                    textLayoutParams.topMargin = dataLayoutMargin
                    findViewById<ConstraintLayout>(R.id.dataPreviewDataLayout).layoutParams =
                        textLayoutParams

                    // The 2.4 factor fades the subtitle out by a percent of about 0.42, well
                    // before the header is fully collapsed.
                    findViewById<TextView>(R.id.dataPreviewSubtitle).alpha = 1 - 2.4f * percent

                    findViewById<TextView>(R.id.dataPreviewTitle).let {
                        // The title's parent takes the icon's height, so the text block stays
                        // level with the shrinking icon.
                        it.parent
                            .let {
                                it as ViewGroup
                                val lp = it.layoutParams
                                lp.height = iconSize
                                it.layoutParams = lp
                            }
                    }

                    val subtitleText = findViewById<TextView>(R.id.dataPreviewSubtitle).text
                    // With an empty subtitle, a factor of 1 reproduces the PreDrawObserver
                    // formula. With a subtitle, the guideline starts at 0.5 and moves toward the
                    // title-centred value as the header collapses.
                    val subtitlePercent = when (subtitleText.isNotEmpty()) {
                        true -> percent
                        false -> 1f
                    }

                    findViewById<Guideline>(R.id.headerGuideline)
                        .setGuidelinePercent((0.5 * subtitlePercent * findViewById<TextView>(
                            R.id.dataPreviewTitle
                        ).height / iconSize + 0.5).toFloat())
                }
            })
    }

    /**
     * When the banner was closed before, it is hidden at once. Otherwise the close button saves
     * false, cuts the header's minimum height by the banner height and hides the banner with an
     * animation.
     */
    private fun setupInfoBanner() {
        if (!readInfoShown(userSettings)) {
            showInfo = false
            findViewById<ConstraintLayout>(R.id.dataPreviewInfoLayout).gone()
        } else {
            findViewById<ImageView>(R.id.dataPreviewInfoClose).setOnClickListener {
                writeInfoShown(userSettings, false)
                showInfo = false
                findViewById<CollapsingToolbarLayout>(R.id.dataPreviewCollapsingLayout).minimumHeight =
                    findViewById<CollapsingToolbarLayout>(R.id.dataPreviewCollapsingLayout).minimumHeight - resources.getDimensionPixelSize(R.dimen.header_data_manager_info_height)
                TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.dataPreviewCoordinator))
                findViewById<ConstraintLayout>(R.id.dataPreviewInfoLayout).gone()
            }
        }
    }
}
