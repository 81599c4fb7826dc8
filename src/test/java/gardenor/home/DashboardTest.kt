/*
 * Checks the dashboard against the fake server. Seeded accounts and aliases show up in the
 * counters, and the accessibility repair banner and the zero-state "add accounts" sheet open their
 * screens. A pull to refresh after new data is stored reloads both the counters and the chart.
 * account() and alias() append records to a user's server lists with System.nanoTime() ids and
 * names, so repeated calls give distinct entries.
 */
package gardenor.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.PieChart
import gardenor.AppTest
import gardenor.R
import gardenor.ui.home.HomeActivity
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.ui.setup.SetupAccessibilityActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The dashboard counts what the user stored on the server and follows it on pull to refresh. */
class DashboardTest : AppTest() {

    /**
     * One stored account with the given password score and a fixed company.
     */
    private fun account(sub: String, score: String) = servers.user(sub).accounts.add(servers.obj(
        "id" to System.nanoTime(), "username" to "u${System.nanoTime()}", "password" to "x", "passwordScore" to score,
        "company" to 1, "companyName" to "Example Shop", "companyHost" to "shop.example", "companyUrl" to "https://shop.example"))

    private fun alias(sub: String) = servers.user(sub).aliases.add(servers.obj(
        "id" to System.nanoTime(), "email" to "a${System.nanoTime()}@alias.example", "companyId" to 1, "count" to 3,
        "companyName" to "Example Mail", "companyHost" to "mail.example", "companyUrl" to "https://mail.example", "blocked" to false))

    /** The number the counter in [container] shows, once its animation has run. */
    private fun counter(home: Activity, container: Int): String {
        // Idles a second so the counting animation has reached its final number.
        idle(1000)
        return home.findViewById<ViewGroup>(container).findViewById<TextView>(R.id.count).text.toString()
    }

    /**
     * Depth-first over visible views, clicking the first TextView with exactly this text. Hidden
     * subtrees are skipped, so a waitFor around it keeps polling until the button shows; it
     * returns whether a click happened.
     */
    private fun clickText(root: View, text: String): Boolean {
        if (root.visibility != View.VISIBLE) return false
        if (root is TextView && root.text.toString() == text) return root.performClick()
        return root is ViewGroup && (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
    }

    @Test
    fun countersFollowStoredDataAndAddAccountsSheetOpensEditor() {
        // Seeded before login, so the first load counts one alias.
        alias("dana")
        permitAccessibilityService()
        val home = login(withKeyStore("dana")) as HomeActivity
        shadowOf(app).clearNextStartedActivities() // the onboarding
        // The service is permitted but not connected: the repair banner leads to its setup
        waitFor("repair banner") { home.findViewById<View>(R.id.asAlertLayout)?.isShown == true }
        // The banner's button must start the accessibility setup screen.
        home.findViewById<View>(R.id.asAlertRepairButton).performClick()
        assertEquals(SetupAccessibilityActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        waitFor("alias counter") { counter(home, R.id.alias_counter_container) == "1" }
        // No accounts stored yet.
        assertEquals("0", counter(home, R.id.password_counter_container))

        // No accounts yet: the password summary offers the "add accounts" sheet
        val summary = home.findViewById<View>(R.id.password_summary_container)
        // Polls until the zero-state button is visible, then clicks it.
        waitFor("zero state") { clickText(summary, home.getString(R.string.passwordmanager_zerostate_button)) }
        // The sheet lives in the dashboard fragment's child manager under "add_account". The wait
        // ends once its dialog exists.
        val dashboard = home.current()!!
        var sheet: DialogFragment? = null
        waitFor("sheet") { sheet = dashboard.childFragmentManager.findFragmentByTag("add_account") as DialogFragment?; sheet?.dialog != null }
        sheet!!.dialog!!.findViewById<View>(R.id.addAccountButton).performClick()
        waitFor("account editor") { shadowOf(app).nextStartedActivity?.component?.className == AccountPreviewActivity::class.java.name }

        // Accounts and an alias stored meanwhile: pull to refresh shows them
        account("dana", "WEAK"); account("dana", "STRONG"); alias("dana")
        Thread.sleep(600) // refreshes closer than 500 ms are dropped
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, as a pull gesture would.
        val pull = home.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("password counter") { counter(home, R.id.password_counter_container) == "2" }
        assertEquals("2", counter(home, R.id.alias_counter_container))
        val chart = summary.findViewById<PieChart>(R.id.chart)
        // One value per score category. With one WEAK and one STRONG account the values are 1, 0,
        // 1.
        assertEquals(listOf(1f, 0f, 1f), chart.data.dataSet.values.map { it.y })
    }
}
