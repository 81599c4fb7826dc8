/*
 * Shows a web page fragment in its own activity, which slides up when opened and slides down when
 * closed. Callers use the companion launchers, which pack a title, a URI and an auth flag into
 * intent extras. onCreate reads these back to add the fragment once, set the toolbar title and
 * pick the lock-screen policy. Back presses go to the fragment first, and the activity closes only
 * when the fragment cannot go back.
 */
package gardenor.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import gardenor.R
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.security.lockscreen.LockScreenView
import gardenor.ui.BaseActivity
import gardenor.ui.Themes
import gardenor.utils.setWindowOption

@Themes(dark = R.style.Gardenor_Theme_Dark_WebViewActivity, light = R.style.Gardenor_Theme_Light_WebViewActivity)
class WebViewActivity : BaseActivity(), LockScreenView {

	/**
	 * The policy is worked out from the "auth" extra on each read; a missing extra counts as
	 * false, which gives NONE.
	 */
	override val policy: LockScreenProtected.Policy
		get() = if (getAuth(intent)) LockScreenProtected.Policy.SESSION else LockScreenProtected.Policy.NONE

	override fun finish() {
		super.finish()
		// This slide-down exit pairs with the slide-in that the launchers apply when they open the
		// activity.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
	}

	/**
	 * Found by the "webview" tag used in onCreate, so it must only be read once that fragment is
	 * added or restored, because the cast does not accept null.
	 */
	private val webViewFragment by lazy { supportFragmentManager.findFragmentByTag("webview") as WebViewFragment }

	override fun onBackPressed() {
		// A false result means the fragment had nothing to go back to, so normal back handling
		// finishes the activity.
		if (!webViewFragment.navigateBack()) super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setWindowOption(true)

		setContentView(R.layout.activity_web_view)
		// The fragment is created only on a fresh start; after recreation the fragment manager
		// restores the tagged fragment, and adding it again would make a second copy.
		if (savedInstanceState == null) {
			// The auth flag reaches the fragment only together with a URI, so launchWithAuth gets
			// the plain fragment while the activity still uses the SESSION policy.
			val webViewFragment =
					if (uri == null) WebViewFragment.newInstance()
					else WebViewFragment.newInstanceWithUri(uri!!, getAuth(intent))
			supportFragmentManager.beginTransaction().apply {
				add(R.id.content, webViewFragment, "webview")
				commit()
			}
		}
		setSupportActionBar(findViewById<Toolbar>(com.gardenor.application.R.id.toolbar))
		val actionBar = supportActionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
			actionBar.setHomeButtonEnabled(true)
		}

		// Launches without a title, as from launchWithAuth, fall back to the my-account string.
		title = getTitle(intent) ?: getString(R.string.action_my_account)
	}

	/**
	 * This is null when the intent carries no "uri" extra.
	 */
	private val uri by lazy { getUri(intent) }
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				finish()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	companion object {

		private fun putTitle(intent: Intent, title: String?) {
			intent.putExtra("title", title)
		}
		private fun getTitle(intent: Intent) = intent.getStringExtra("title")

		private fun getUri(intent: Intent) = intent.getParcelableExtra<Uri>("uri")
		private fun putUri(intent: Intent, uri: Uri?) {
			intent.putExtra("uri", uri)
		}

		private fun getAuth(intent: Intent) = intent.getBooleanExtra("auth", false)
		private fun putAuth(intent: Intent, auth: Boolean) {
			intent.putExtra("auth", auth)
		}

		/**
		 * Launches directly a [WebViewActivity].
		 * @param context - The context to handle resource access.
		 * @param title - The String resource default title.
		 * @param uri - The targeted URL.
		 * @param auth - Whether the page requires authentication.
		 */
		@JvmStatic
		@JvmOverloads
		fun launchWithTitleRes(context: Context, @StringRes title: Int, uri: Uri, auth: Boolean = false) =
				launchWithTitle(context, context.getString(title), uri, auth)

		/** Other names the callers use for the two launchers above. */
		fun start(context: Context, @StringRes title: Int, uri: Uri, auth: Boolean = false) = launchWithTitleRes(context, title, uri, auth)
		fun start(context: Context, title: String, uri: Uri, auth: Boolean = false) = launchWithTitle(context, title, uri, auth)
		fun launch(context: Context, @StringRes title: Int, uri: Uri, auth: Boolean = false) = launchWithTitleRes(context, title, uri, auth)
		fun open(context: Context, @StringRes title: Int, uri: Uri, auth: Boolean = false) = launchWithTitleRes(context, title, uri, auth)

		/**
		 * Launches a [WebViewActivity] with a specific title.
		 */
		@JvmStatic
		@JvmOverloads
		fun launchWithTitle(context: Context, title: String, uri: Uri, auth: Boolean = false) {
			// For example, launchWithTitleRes(context, res, uri) resolves the string and arrives
			// here with auth set to false.
			val intent = Intent(context, WebViewActivity::class.java)
			putTitle(intent, title)
			putUri(intent, uri)
			putAuth(intent, auth)
			// The slide-in applies only when context is an Activity; other contexts start it
			// without this transition.
			context.startActivity(intent)
			(context as? Activity)?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
		}

		/**
		 * Launches a [WebViewActivity] requiring authentication, without a target URI.
		 */
		@JvmStatic
		fun launchWithAuth(context: Context) {
			// No title or URI extras are added, so onCreate uses its defaults while auth true
			// selects the SESSION policy.
			val intent = Intent(context, WebViewActivity::class.java)
			putAuth(intent, true)
			context.startActivity(intent)
			(context as? Activity)?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
		}

	}

}
