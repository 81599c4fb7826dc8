/*
 * Adds TabLayout helpers: a listener driven by one lambda, tab lookups that throw instead of
 * returning null, index syntax, and a way to block taps on every tab.
 */
package gardenor.widget

import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab

inline fun TabLayout.addTabSelectedCallback(
    crossinline onSelected: (Tab) -> Unit
) = addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: Tab) = Unit

    // Forwards to onTabSelected, so both reselecting and selecting run onSelected.
    override fun onTabReselected(tab: Tab) = onTabSelected(tab)

    override fun onTabSelected(tab: Tab) = onSelected.invoke(tab)
})

/**
 * With no tab selected, selectedTabPosition is -1, so this throws IndexOutOfBoundsException.
 */
fun TabLayout.getSelectedTab() = requireTabAt(selectedTabPosition)

fun TabLayout.requireTabAt(position: Int) = getTabAt(position)
    ?: throw IndexOutOfBoundsException()

operator fun TabLayout.get(position: Int) = requireTabAt(position)

fun TabLayout.disableTabClicks() {
    // The tab views are taken from the LinearLayout that is the TabLayout's first child.
    val linearLayout = getChildAt(0) as LinearLayout
    val count = linearLayout.childCount

    for (i in 0 until count) {
        linearLayout.getChildAt(i).setOnTouchListener(NoClickTouchListener)
    }
}
