/*
 * Shows one fragment at a time in R.id.fragments, chosen by the selected TabLayout tab. Each tab
 * stores its TabItem as its tag, so lookups by id scan the tabs and cast that tag, and every tab
 * must come from addTab. Selecting a tab marks its fragment visible, sets the indicator colour and
 * replaces the shown fragment under one fixed tag, which getCurrentFragment reads back. The
 * listener hears onTabSelected only when the shown fragment changes, and hears onTabUnselected on
 * every unselect.
 */
package gardenor.ui.home

import android.widget.HorizontalScrollView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.gardenor.application.R
import gardenor.utils.getThemeColor
import gardenor.view.getString2
import gardenor.widget.getSelectedTab
import gardenor.widget.requireTabAt

class TabManager(
    val activity: FragmentActivity,
    private val tabLayout: TabLayout,
    listener: Listener
) {
    interface Listener {
        fun onTabSelected(item: TabItem)
        fun onTabUnselected(item: TabItem)
    }

    fun getCurrentFragment(): Fragment? {
        // The tag matches the one used in replace below, so this finds the fragment last put in
        // place by a tab selection.
        return activity.supportFragmentManager.findFragmentByTag("$TAG\$Fragment")
    }

    fun getSelectedItemId() = getTabItem(tabLayout.getSelectedTab()).id

    /**
     * Only the stored TabItem is replaced; the custom view, icon and content description set in
     * addTab stay as they were. If no id matches, nothing changes.
     */
    fun updateTab(item: TabItem) {
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.requireTabAt(i)
            if (getTabItem(tab).id == item.id) {
                tab.setTag(item)
                break
            }
        }
    }

    fun addTab(item: TabItem) {
        addTab(tabLayout, item)
    }

    /**
     * The item goes into the tag so that getTabItem can later map this tab back to its id,
     * fragment and indicator.
     */
    private fun addTab(layout: TabLayout, item: TabItem) {
        val tab = tabLayout.newTab()
        tab.setCustomView(HorizontalScrollView.inflate(layout.context, item.layout, null))
        tab.setIcon(item.icon)
        tab.setContentDescription(layout.getString2(item.contentDescription))
        tab.setTag(item)
        layout.addTab(tab)
    }

    /**
     * Throws if the tag is null or not a TabItem.
     */
    private fun getTabItem(tab: TabLayout.Tab) = tab.tag as TabItem

    /**
     * Selects the first tab with this id, or does nothing if none matches. Picking the tab that is
     * already selected comes in through onTabReselected.
     */
    fun selectTab(id: Int) {
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.requireTabAt(i)
            if (getTabItem(tab).id == id) {
                tab.select()
                break
            }
        }
    }

    init {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                // The indicator is a theme attribute, so the colour follows the current theme.
                tabLayout.setSelectedTabIndicatorColor(
                    activity.getThemeColor(getTabItem(tab).indicator)
                )

                // The fragment is read before the replace so that the check below can tell whether
                // the shown fragment changes. For example, reselecting the tab already on screen
                // finds the same fragment and skips the listener.
                val fragment = getCurrentFragment()
                activity.supportFragmentManager.beginTransaction().apply {
                    replace(R.id.fragments, getTabItem(tab).fragment, "$TAG\$Fragment")
                }.commit()

                if (getTabItem(tab).fragment != fragment) {
                    listener.onTabSelected(getTabItem(tab))
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                getTabItem(tab).fragment.setUserVisibleHint(true)
                // This reuses onTabReselected's steps, so reselecting the same fragment does not notify the
                // listener again.
                onTabReselected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Nothing is removed here; the newly selected tab's replace swaps the fragment
                // out.
                getTabItem(tab).fragment.setUserVisibleHint(false)
                listener.onTabUnselected(getTabItem(tab))
            }
        })
    }

    /**
     * The same fragment instance is shown again each time its tab is selected.
     */
    data class TabItem(
        val id: Int,
        val fragment: Fragment,
        @DrawableRes val icon: Int,
        @AttrRes val indicator: Int,
        @StringRes val contentDescription: Int,
        @LayoutRes val layout: Int = gardenor.R.layout.layout_navbar_tab
    )

    companion object {
        private const val TAG = "TabManager"
    }
}
