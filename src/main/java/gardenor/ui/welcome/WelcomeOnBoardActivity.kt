/*
 * Runs the onboarding pager, whose pages depend on which modules ModularizationManager reports.
 * onCreate fills colors and shifts the per-page indexes to match the modules present, then
 * setupPages adds fragments in that same order, so all three must stay aligned. While swiping, the
 * button tint is blended between neighbouring page colours. On selection, the status bar style,
 * dot drawables and button text colour are switched by the selected index. The button advances one
 * page, and on the last page leaves for setup or home.
 */
package gardenor.ui.welcome

import android.animation.ArgbEvaluator
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.welcome_on_board_activity.*
import gardenor.R
import gardenor.di.android.scopeOf
import gardenor.settings.UserSettings
import gardenor.ui.BaseActivity
import gardenor.ui.ModularizationManager
import gardenor.ui.home.HomeActivity
import gardenor.utils.getThemeColor
import gardenor.utils.setLightStatusBar
import gardenor.view.forEachChild
import gardenor.widget.disableTabClicks
import gardenor.widget.requireTabAt

class WelcomeOnBoardActivity : BaseActivity() {
    // Schema Pages - Possible
    // User -> Password -> Alias -> Tracker -> Data -> Widget
    private var passwordPageIndex = 1
    /**
     * An index of -1 marks an absent page; pager positions start at 0, so such an index never
     * matches in onPageSelected.
     */
    private var aliasPageIndex = 2
    private var trackerPageIndex = 3
    private var dataPageIndex = 4
    private var widgetPageIndex = 5

    private var userPageIndex = 0

    /**
     * Shared by onPageScrolled to interpolate between two ARGB colours on every scroll callback.
     */
    private val argbEvaluator = ArgbEvaluator()

    /**
     * Filled in pager order: primary for the user page, one colour per present module, and primary
     * again at the end; onPageScrolled reads it by page position.
     */
    private val colors = ArrayList<Int>()

    private val modularizationManager by scopeOf().inject<ModularizationManager>()
    private val userSettings by scopeOf().inject<UserSettings>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome_on_board_activity)

        setLightStatusBar(this, false)

        colors.add(this.getThemeColor(R.attr.colorPrimaryMain))
        // Each missing module shifts every later index down by one; with neither Password nor
        // Alias, tracker goes 3 to 2 to 1, data 4 to 3 to 2 and widget 5 to 4 to 3.
        if (modularizationManager.hasPwdManager) {
            colors.add(this.getThemeColor(R.attr.colorPassword800))
        } else {
            // If there is no Password, schemas page indexes have to be adjusted
            passwordPageIndex = -1
            aliasPageIndex--
            trackerPageIndex--
            dataPageIndex--
            widgetPageIndex--
        }
        if (modularizationManager.hasAliasManager) {
            colors.add(this.getThemeColor(R.attr.colorAlias800))
        } else {
            // If there is no Alias, schemas page indexes have to be adjusted
            aliasPageIndex = -1
            trackerPageIndex--
            dataPageIndex--
            widgetPageIndex--
        }
        if (modularizationManager.hasFilterManager) {
            colors.add(this.getThemeColor(R.attr.colorTracker800))
        } else {
            // If there is no Tracker, schemas page indexes have to be adjusted
            trackerPageIndex = -1
            dataPageIndex--
            widgetPageIndex--
        }
        if (modularizationManager.hasDataManager) {
            colors.add(this.getThemeColor(R.attr.colorData800))
        } else {
            // If there is no Data, schemas page indexes have to be adjusted
            dataPageIndex = -1
            widgetPageIndex--
        }
        colors.add(this.getThemeColor(R.attr.colorPrimaryMain))

        // Must run after colors and the indexes are set, because the listeners it installs read
        // them.
        setupPages()
    }

    /**
     * super is not called, so Back never leaves this screen; on the first page it does nothing,
     * elsewhere it animates one page back.
     */
    override fun onBackPressed() {
        if (welcomeOnBoardViewPager.currentItem != 0)
            welcomeOnBoardViewPager.setCurrentItem(welcomeOnBoardViewPager.currentItem - 1, true)
    }

    private fun setupPages() {
        val welcomeAdapter =
            WelcomeViewPagerAdapter(supportFragmentManager)

        // Fragments are added in the same order the colors and indexes were built in onCreate,
        // which keeps a given position mapped to the same page everywhere.
        welcomeAdapter.addFragment(WelcomeOnBoardUserFragment())

        if (modularizationManager.hasPwdManager) {
            welcomeAdapter.addFragment(WelcomeOnBoardPasswordFragment())
        }
        if (modularizationManager.hasAliasManager) {
            welcomeAdapter.addFragment(WelcomeOnBoardAliasFragment())
        }
        if (modularizationManager.hasFilterManager) {
            welcomeAdapter.addFragment(WelcomeOnBoardTrackerFragment())
        }
        if (modularizationManager.hasDataManager) {
            welcomeAdapter.addFragment(WelcomeOnBoardDataFragment())
        }
        if (modularizationManager.hasPwdManager) {
            welcomeAdapter.addFragment(WelcomeOnBoardWidgetFragment())
        }

        welcomeButton.setOnClickListener {
            val tabId = welcomeOnBoardViewPager.currentItem
            // Null when no adapter is set, in which case no position equals it and the button only
            // advances.
            val lastTabId = welcomeOnBoardViewPager.adapter?.count?.minus(1)
            if (tabId == lastTabId) {
                // Disabled before navigating so a second tap cannot start another activity while
                // finish is pending.
                welcomeButton.isEnabled = false
                if (modularizationManager.hasPwdManager) {
                    WelcomeSetupActivity.start(this, true)
                    finish()
                } else {
                    // Only this branch records that onboarding was shown; the Password path hands
                    // off to WelcomeSetupActivity instead.
                    userSettings.onBoardingHasBeenShown = true
                    this.startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }
            } else {
                welcomeOnBoardViewPager.setCurrentItem(welcomeOnBoardViewPager.currentItem + 1, true)
            }
        }

        // Set before the page listeners and before setupWithViewPager, which builds one dot per
        // adapter page.
        welcomeOnBoardViewPager.adapter = welcomeAdapter

        welcomeOnBoardViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // On the last page there is no next page, so it blends with itself instead of
                // reading past the end of colors.
                val newPos = if (position == (welcomeOnBoardViewPager.adapter?.count?.minus(1) ?: 0)) {
                    position
                } else {
                    position + 1
                }

                // positionOffset runs from 0 to 1 across the swipe; at 0.5 between pages 0 and 1
                // the tint is midway between colors[0] and colors[1].
                val newColor = argbEvaluator.evaluate(
                    positionOffset,
                    colors[position],
                    colors[newPos]
                )

                welcomeButton.backgroundTintList = ColorStateList.valueOf(newColor as Int)
            }

            override fun onPageSelected(position: Int) {
                // Removed pages hold -1 and never match; the widget page and any other unmatched
                // position fall back to the primary text colour.
                val textColor = when (position) {
                    (userPageIndex) -> R.attr.colorOnPrimaryDefaultHigh
                    (passwordPageIndex) -> R.attr.colorOnPasswordDefaultHigh
                    (aliasPageIndex) -> R.attr.colorOnAliasDefaultHigh
                    (trackerPageIndex) -> R.attr.colorOnTrackerDefaultHigh
                    (dataPageIndex) -> R.attr.colorOnDataDefaultHigh
                    else -> R.attr.colorOnPrimaryDefaultHigh
                }

                // && binds tighter than ||, so the last clause is one unit: a session user exists,
                // did not sign up on mobile, and the page is not the widget page. Any of the three
                // clauses picks the light dot selector and setLightStatusBar false.
                if (position == userPageIndex || (modularizationManager.hasDataManager && position == dataPageIndex) || (session.user != null) && !(session.user?.hasMobileSignUpOrigin() == true) && (position != widgetPageIndex)) {
                    setLightStatusBar(this@WelcomeOnBoardActivity, false)
                    (welcomeDots.getChildAt(0) as ViewGroup).forEachChild {
                        it.background = this@WelcomeOnBoardActivity.getDrawable(R.drawable.welcome_tab_selector_light)
                    }
                    welcomeButton.setTextColor(this@WelcomeOnBoardActivity.getThemeColor(textColor))
                } else {
                    setLightStatusBar(this@WelcomeOnBoardActivity, true)
                    (welcomeDots.getChildAt(0) as ViewGroup).forEachChild {
                        it.background = this@WelcomeOnBoardActivity.getDrawable(R.drawable.welcome_tab_selector_dark)
                    }
                    welcomeButton.setTextColor(this@WelcomeOnBoardActivity.getThemeColor(textColor))
                }
            }
        })

        // Besides the announcement, selects the matching dot whenever a page is selected.
        welcomeOnBoardViewPager.addOnPageChangeListener(OnAccessibilityPageChangeListener(welcomeOnBoardViewPager, welcomeDots))
        welcomeDots.disableTabClicks()
        welcomeDots.setupWithViewPager(welcomeOnBoardViewPager, true)
        (0 until welcomeDots.tabCount).forEach {
            welcomeDots.requireTabAt(it).contentDescription = getString(R.string.a11y_welcomescreen_stepper, it + 1, welcomeDots.tabCount)
        }
    }
}
