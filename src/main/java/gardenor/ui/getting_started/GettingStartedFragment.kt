/*
 * Shows the getting-started section: a pager with a tutorial page and a video gallery page, tabs
 * bound to that pager, a back button that asks the host HomeActivity to dismiss the section, and a
 * help button that opens a web page. updateAccessibilityAlert builds all of this and runs from
 * onViewCreated after the light status bar is set and insets are requested.
 */
package gardenor.ui.getting_started

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import gardenor.R
import gardenor.ui.BaseFragment
import gardenor.ui.home.HomeActivity
import gardenor.utils.setFragmentLightStatusBar
import gardenor.utils.toUri

class GettingStartedFragment : BaseFragment() {
    private fun updateAccessibilityAlert() {
        // Using childFragmentManager makes the pages children of this fragment; they appear in the
        // order added, tutorial first.
        val adapter = GettingStartedViewPagerAdapter(this.requireContext(), childFragmentManager)
        adapter.addFragment(TutorialFragment())
        adapter.addFragment(VideoGalleryFragment())

        val pager = requireView().findViewById<ViewPager>(R.id.gsViewPager).apply {
            this.adapter = adapter
        }
        val tabLayout = requireView().findViewById<TabLayout>(R.id.gsTabsLayout).apply {
            // Tabs are built from the pager's adapter, so the adapter must be set first.
            setupWithViewPager(pager)
        }

        // The cast needs the host activity to be HomeActivity.
        requireView().findViewById<ImageButton>(R.id.gettingStartedBack).setOnClickListener {
            (activity as HomeActivity).dismissGettingStarted()
        }

        requireView().findViewById<ImageButton>(R.id.gettingStartedHelp).setOnClickListener {
            requireContext().startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://help.vendor.example/hc/categories/360002087474".toUri()
                )
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.getting_started_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentLightStatusBar(true)
        ViewCompat.requestApplyInsets(view)
        updateAccessibilityAlert()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
