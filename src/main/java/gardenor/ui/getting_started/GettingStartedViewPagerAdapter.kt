/*
 * A fragment pager adapter for the getting-started tabs. Its pages are the fragments passed to
 * addFragment, in call order, and the page count follows that list. Tab titles are fixed by
 * position, with tutorials first and videos second.
 */
package gardenor.ui.getting_started

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import gardenor.R

class GettingStartedViewPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = arrayListOf<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Any position past 1 gets an empty title, so a third added fragment would show an untitled
     * tab.
     */
    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> context.getString(R.string.gettingstarted_tab_tutorials)
        1 -> context.getString(R.string.gettingstarted_tab_videos)
        else -> ""
    }
}
