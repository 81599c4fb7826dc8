/*
 * Keeps accessibility services and an optional tab strip in step with a ViewPager. Each page
 * selection announces a window state change on the pager and selects the matching tab; scroll
 * callbacks do nothing.
 */
package gardenor.ui.welcome

import android.view.accessibility.AccessibilityEvent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import gardenor.widget.requireTabAt

class OnAccessibilityPageChangeListener(
    private val viewPager: ViewPager,
    private val tabLayout: TabLayout?
) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        viewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        tabLayout?.let {
            it.selectTab(it.requireTabAt(position))
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
