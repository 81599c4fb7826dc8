/*
 * Checks the Home shell. Token scopes set before login decide which tabs exist, and an intent or a
 * later new intent picks the tab. Losing the network shows a snackbar. The second test checks that
 * back from another tab, or from getting started, returns to the dashboard rather than closing
 * Home.
 */
package gardenor.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.google.android.material.tabs.TabLayout
import gardenor.AppTest
import gardenor.R
import gardenor.ui.alias.manager.AliasManagerFragment
import gardenor.ui.dashboard.DashboardFragment
import gardenor.ui.data.manager.DataManagerFragment
import gardenor.ui.getting_started.GettingStartedFragment
import gardenor.ui.home.HomeActivity
import gardenor.ui.password.manager.PasswordManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The Home shell shows the tabs the token allows, opens the tab an intent names, and warns when offline. */
class HomeShellTest : AppTest() {

    @Test
    fun tabsFollowScopesAndIntentsAndOfflineShowsSnackbar() {
        // Set before login. With these scopes Home has three tabs: dashboard, passwords and
        // aliases.
        servers.scopes = "openid password-service alias-service"
        val home = login(withKeyStore("hana")) as HomeActivity
        val navbar = home.findViewById<TabLayout>(R.id.navbar)
        assertEquals(3, navbar.tabCount)
        assertTrue(home.current() is DashboardFragment)
        // Tab 1 shows passwords and tab 2 shows aliases.
        navbar.getTabAt(1)!!.select()
        waitFor("password tab") { home.current() is PasswordManagerFragment }
        navbar.getTabAt(2)!!.select()
        waitFor("alias tab") { home.current() is AliasManagerFragment }

        // A tab named in the intent, then in a new intent
        val controller = Robolectric.buildActivity(HomeActivity::class.java,
            HomeActivity.createIntent(app, HomeActivity.Tab.ALIAS, false)).setup()
        // A second Home built from an intent that names the alias tab opens on it.
        waitFor("alias from intent") { controller.get().current() is AliasManagerFragment }
        // A new intent to the running activity switches to the password tab.
        controller.newIntent(HomeActivity.createIntent(app, HomeActivity.Tab.PASSWORD, false))
        waitFor("password from new intent") { controller.get().current() is PasswordManagerFragment }

        // Offline: the snackbar tells it
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removes the active network, then sends the connectivity broadcast that makes Home show
        // the offline text.
        shadowOf(cm).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val offline = app.getString(R.string.network_not_connected)
        waitFor("offline snackbar") { screenText(controller.get()).contains(offline) }
    }

    @Test
    fun backLeadsToDashboardFromOtherTabsAndFromGettingStarted() {
        val home = login(withKeyStore("bert")) as HomeActivity
        home.selectTab(HomeActivity.Tab.DATA)
        waitFor("data tab") { home.current() is DataManagerFragment }
        // Back from the data tab goes to the dashboard.
        home.onBackPressed()
        waitFor("dashboard") { home.current() is DashboardFragment }
        home.showGettingStarted()
        waitFor("getting started") { home.current() is GettingStartedFragment }
        // Back from getting started also goes to the dashboard.
        home.onBackPressed()
        waitFor("dashboard again") { home.current() is DashboardFragment }
        // Neither back press closes Home.
        assertTrue(!home.isFinishing)
    }
}
