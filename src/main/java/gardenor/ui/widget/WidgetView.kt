/*
 * Shows a floating panel that lists the accounts for an app, lets the user search, add, edit and
 * delete them, and hands a chosen username and password to the host. WidgetViewPresenter fetches
 * data and pushes it back through the accounts and search properties, whose setters redraw the
 * header and list. rootViewFlipper switches between the main content (child 0) and
 * masterPasswordView, while bodyViewFlipper switches between the list (child 0), the editor and
 * the settings. Any action that needs a secret goes through showMasterPassword, which may reuse a
 * cached decoder or show the prompt. Attaching resets state, plays a circular reveal and attaches
 * the presenter; detaching undoes this.
 */
package gardenor.ui.widget

import android.animation.Animator
import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.text.Editable
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout

import androidx.transition.TransitionManager

import com.gardenor.common.utility.KeyboardUtil
import com.gardenor.common.widget.NotificationToast

import kotlinx.android.synthetic.main.layout_widget_view.view.*

import org.koin.core.qualifier.TypeQualifier

import gardenor.R
import gardenor.analytics.AddAccountEvent
import gardenor.analytics.Analytics
import gardenor.analytics.CloseSmartfieldIconEvent
import gardenor.analytics.DeleteAccountEvent
import gardenor.analytics.EditAccountEvent
import gardenor.analytics.Event
import gardenor.analytics.OpenAppEvent
import gardenor.analytics.Screen
import gardenor.animation.Interpolators
import gardenor.animation.addEndListener
import gardenor.api.exception.HttpException
import gardenor.api.model.data.Account
import gardenor.collections.replaceInCopy
import gardenor.di.Injectable
import gardenor.exception.GardenorSecurityException
import gardenor.graphics.distanceTo
import gardenor.security.MessageDecoder
import gardenor.security.lockscreen.MessageDecoderCache
import gardenor.service.accessibility.AppInfo
import gardenor.settings.UserSettings.MasterKeyMode
import gardenor.ui.getting_started.GettingStartedStateManager
import gardenor.ui.home.HomeActivity
import gardenor.ui.mpf.controller.DefaultAuthenticationController
import gardenor.ui.password.AccountAdapter
import gardenor.ui.password.editor.Password
import gardenor.ui.password.editor.SavedAlias
import gardenor.ui.password.editor.SimpleUsername
import gardenor.utils.ImageLoader
import gardenor.utils.Provider
import gardenor.utils.addNewTaskFlags
import gardenor.utils.getColorStateListCompat
import gardenor.utils.getOrNull
import gardenor.utils.getValue
import gardenor.utils.toUri
import gardenor.utils.logError
import gardenor.utils.logTag
import gardenor.view.getStringFormatted
import gardenor.view.getString
import gardenor.view.getDrawableRes
import gardenor.view.isVisible
import gardenor.view.gone
import gardenor.view.show
import gardenor.view.invisible
import gardenor.view.setClickAction
import gardenor.view.setSoftInputVisible
import gardenor.view.setAfterTextChanged

@SuppressLint("ViewConstructor")
class WidgetView(context: Context, private val callback: Callback) : FrameLayout(context), IWidgetView, Injectable,
	AccountAdapter.ItemClickListener, AccountAdapter.ViewHolderListener {

	/**
	 * Only hideWithReveal stores its animator here; the show animator started on attach is not
	 * kept, so key blocking and cancelling on detach apply only to the hide animation.
	 */
	private var revealAnimator: Animator? = null
	private val presenter: WidgetViewPresenter = WidgetViewPresenter(context, this)
	private val gettingStartedStateManager by scope.inject<GettingStartedStateManager>()

	// falls back to the root scope when the current scope has no provider
	private val masterKeyModeProvider: Provider<MasterKeyMode> = TypeQualifier(MasterKeyMode::class).let { qualifier ->
		scope.get<Provider<MasterKeyMode>?>(Provider::class, qualifier, null)
			?: koin.rootScope.get(Provider::class, qualifier, null)
	}
	/**
	 * Each read goes through the provider's getValue delegate, not through a value stored on this
	 * view.
	 */
	private val masterKeyMode by masterKeyModeProvider
	/**
	 * get() returns a decoder or null; the cache is cleared on detach.
	 */
	private val messageDecoder by scope.inject<MessageDecoderCache>()
	private val analytics by scope.inject<Analytics>()
	/**
	 * Center for the show reveal on attach, so it must be set before the view is attached.
	 */
	var reveal: Point = Point(0, 0)

	override var loading: Boolean
		get() = progress.isVisible
		set(value) { if (value) progress.show() else progress.invisible() }

	/**
	 * Null is stored without touching the UI, which lets resetState clear it quietly. A failure
	 * shows the error and closes the whole panel.
	 */
	override var accounts: Result<IWidgetView.AccountResult>? = null
		set(value) {
			field = value
			if (value == null) return
			loading = false

			value.getOrNull()?.also { result ->
				showAccounts(result.name, result.items)
			}

			value.onFailure {
				showError(it)
				callback.onClose(this)
			}
		}

	/**
	 * Unlike accounts, a failed search keeps the panel open and shows the typed text with a zero
	 * count.
	 */
	override var search: Result<IWidgetView.SearchResult>? = null
		set(value) {
			field = value

			if (value == null) return

			loading = false

			value.getOrNull()?.also { result ->

				if (result.query.isEmpty()) {
					// an empty query shows the unfiltered accounts again
					accounts = accounts
				} else {
					// A non-empty query lists only the matches and puts the query in the header.
					val query = result.query
					showAccounts(query, result.items)
				}
			}

			value.onFailure {
				val query = widgetHeaderSearch.text.toString()
				showAccountHeader(query, 0)
				showError(it)
			}
		}

	/**
	 * Children get the key first; while the hide animation runs no key is handled, and back acts
	 * only on ACTION_DOWN so one press is handled once.
	 */
	override fun dispatchKeyEvent(event: KeyEvent): Boolean {
		if (super.dispatchKeyEvent(event)) return true

		val animating = revealAnimator?.isRunning ?: false

		if (animating) return false

		if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
			return handleBack()
		}

		return false
	}

	/**
	 * The layout must be inflated before any synthetic view reference below is used.
	 */
	init {
		inflate(context, R.layout.layout_widget_view, this)

		initToolbar()
		bindSettingsClicks()

		widgetAccountsRecycler.adapter = AccountAdapter(
			context,
			ImageLoader(this),
			R.layout.widget_account_list_item,
			this,
			false
		)

		// CHANGING animates size changes of this frame when the header or body switch content.
		val layoutTransition = LayoutTransition()
		layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
		setLayoutTransition(layoutTransition)
		// Taps that reach the frame itself are tracked as an icon close and close the panel.
		setClickAction {
			analytics.trackEvent(CloseSmartfieldIconEvent())
			callback.onClose(this)
		}
	}

	/**
	 * Steps back one level. isShown needs the view and all ancestors to be visible, so only the
	 * flipper child on screen matches. Always returns true, so back is consumed even when the host
	 * exits.
	 */
	private fun handleBack(): Boolean {
		if (masterPasswordView.isShown) {
			showRoot()
		} else if (editAccountView.isShown) {
			showSearchHeader()
		} else if (widgetSettingsLayout.isShown) {
			setSettingsMode(false)
		} else {
			callback.onExit(this)
		}
		return true
	}

	/**
	 * Each entry starts its screen with new-task flags, so the start does not depend on the
	 * context being an Activity, and then closes the panel.
	 */
	private fun bindSettingsClicks() {
		widgetSettingsLaunchApp.setOnClickListener {
			val intent = HomeActivity.createIntent(context, HomeActivity.Tab.HOME, true)
			intent.addNewTaskFlags()
			context.startActivity(intent)
			analytics.trackEvent(OpenAppEvent())
			callback.onClose(this)
		}

		widgetSettingsGettingStarted.setOnClickListener {
			// The getting-started flag is set before the home screen is launched.
			gettingStartedStateManager.isEnabled = true
			val intent = HomeActivity.createIntent(context, HomeActivity.Tab.HOME, true)
			intent.addNewTaskFlags()
			context.startActivity(intent)
			callback.onClose(this)
		}

		widgetSettingsHelpCenter.setOnClickListener {
			val intent = Intent(Intent.ACTION_VIEW).setData("https://help-center.example/".toUri())
			intent.addNewTaskFlags()
			context.startActivity(intent)
			callback.onClose(this)
		}
	}

	private fun initToolbar() {
		// Every text change, including clearing the field, sends the text to the presenter; an
		// empty query comes back and restores the full list.
		widgetHeaderSearch.setAfterTextChanged { s: Editable ->
			presenter.search(s.toString())
			widgetHeaderSearchCross.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
		}

		widgetHeaderSearchCross.setClickAction {
			// Clearing fires the text listener above, which runs a search for the empty string.
			widgetHeaderSearch.setText(null)
		}

		widgetHeaderClose.setClickAction {
			analytics.trackEvent(CloseSmartfieldIconEvent())
			callback.onClose(this)
		}

		widgetHeaderMenu.setClickAction {
			setSettingsMode(true)
		}

		widgetHeaderBack.setClickAction {
			handleBack()
		}

		// Does nothing until accounts holds a success; the editor is prefilled with the result's
		// name, company and url.
		widgetAddAccount.setClickAction {
			accounts.getOrNull()?.also { result ->
				analytics.trackEvent(AddAccountEvent(Screen.SMARTFIELD_ICON))
				val model = WidgetAccountEditorView.Model.New(
					name = result.name,
					username = SimpleUsername.empty,
					password = "",
					company = result.company,
					url = result.uri
				)

				// On save the new credentials go straight to the host as if an existing account
				// had been chosen.
				showAccountEditor(model) { account, password ->
					callback.onAccountSelected(this, account.username!!, password.value.toString())
				}
			}
		}
	}

	private fun showRoot() {
		rootViewFlipper.displayedChild = 0
		TransitionManager.beginDelayedTransition(this)
	}

	/**
	 * Order matters: properties are cleared first so their setters return early. In STARTUP mode
	 * waitForLock is false, so the prompt always shows, and cancelling closes the panel. Clearing
	 * the search text also fires a search for the empty string.
	 */
	private fun resetState() {
		accounts = null
		search = null
		setSettingsMode(false)
		showSearchHeader()
		if (masterKeyMode == MasterKeyMode.STARTUP) {
			askMasterPassword(
				waitForLock = false,
				onSuccess = {
					showRoot()
				},
				onFail = {
					callback.onClose(this)
				}
			)
		} else {
			showRoot()
		}
		widgetHeaderSearch.setText(null)
		widgetAccountHeaderInfo.text = null
		(widgetAccountsRecycler.adapter as AccountAdapter).items = emptyList()
	}

	/**
	 * The toast is chosen by type: a 401 HttpException means not signed in, a
	 * GardenorSecurityException gives its own description, and anything else shows a generic
	 * message.
	 */
	private fun showError(e: Throwable) {
		Log.e(logTag(), "error", e)

		when {
			e is HttpException && e.code == 401 -> NotificationToast(context).show(R.string.not_signed_in)
			e is GardenorSecurityException -> NotificationToast(context).show(e.describe(context))
			else -> NotificationToast(context).show(R.string.unknown_error)
		}
	}

	private fun showAccounts(query: String, items: List<Account>) {
		showAccountHeader(query, items.size)

		(widgetAccountsRecycler.adapter as AccountAdapter).items = items
	}

	/**
	 * For example, size 0 with an empty query shows the no-result title, size 0 with "mail" names
	 * the query, size 1 uses the single-account text and size 3 passes both 3 and the query.
	 */
	private fun showAccountHeader(query: String, size: Int) {
		val infoMessage = when (size) {
			0 -> if (query.isEmpty()) {
				getString(R.string.mgr_no_search_result_title)
			} else {
				getStringFormatted(R.string.fab_no_account_message, query)
			}

			1 -> getStringFormatted(R.string.fab_one_account_message, query)
			else -> getStringFormatted(R.string.fab_multiple_accounts_message, size, query)
		}

		widgetAccountHeaderInfo.text = infoMessage
		// A non-empty list gets the outlined "add another" button; an empty list gets the
		// main-colored "add an account" button.
		if (size > 0) {
			widgetAddAccount.run {
				background = this@WidgetView.getDrawableRes(R.drawable.background_button_surface050_gray_outline)
				setTextColor(this@WidgetView.context.getColorStateListCompat(R.color.csl_on_surface050))
				text = this@WidgetView.context.resources.getString(R.string.fab_add_another_account_button)
			}
		} else {
			widgetAddAccount.run {
				background = this@WidgetView.context.getDrawable(R.drawable.background_button_password_main)
				setTextColor(this@WidgetView.context.getColorStateListCompat(R.color.csl_on_password))
				text = this@WidgetView.context.resources.getString(R.string.fab_add_an_account_button)
			}
		}
	}

	/**
	 * The search field is swapped for a title with the account name and a back button. Setting
	 * rootViewFlipper to 0 makes the editor visible even when this is called from the master
	 * password screen.
	 */
	private fun showAccountEditor(model: WidgetAccountEditorView.Model, function: (Account, Password) -> Unit) {
		widgetHeaderTitle.text = model.name
		editAccountView.showEditor(model, function)
		bodyViewFlipper.displayedChild = bodyViewFlipper.indexOfChild(editAccountView)
		rootViewFlipper.displayedChild = 0
		widgetHeaderBack.visibility = View.VISIBLE
		widgetHeaderSearchLayout.visibility = View.GONE
		widgetHeaderTitle.visibility = View.VISIBLE
		TransitionManager.beginDelayedTransition(this)
	}

	/**
	 * Puts the list and search field back, and hides the back button and title.
	 */
	private fun showSearchHeader() {
		bodyViewFlipper.displayedChild = 0
		widgetHeaderBack.visibility = View.GONE
		widgetHeaderSearchLayout.visibility = View.VISIBLE
		widgetHeaderTitle.visibility = View.GONE
		TransitionManager.beginDelayedTransition(this)
	}

	/**
	 * A missing secureMessage gives an empty password and a missing username gives an empty one.
	 * Only GardenorSecurityException is caught; it shows a generic toast and closes the panel.
	 */
	private fun fillAccount(account: Account, decoder: MessageDecoder) {
		try {
			val unsecure = account.secureMessage?.let {
				decoder.decode(it)
			}

			val user = account.username.orEmpty()
			val password = unsecure?.toString().orEmpty()

			callback.onAccountSelected(this, user, password)
		} catch (e: GardenorSecurityException) {
			logError(e)
			NotificationToast(context).show(R.string.unknown_error)
			callback.onClose(this)
		}
	}

	/**
	 * In STARTUP mode a cached decoder is reused without a prompt; in any other mode the prompt
	 * always shows. Cancelling returns to the main content.
	 */
	private fun unlockAndFill(account: Account) {
		showMasterPassword(
			waitForLock = masterKeyMode == MasterKeyMode.STARTUP,
			callback = object : DefaultAuthenticationController.Callback {
				override fun onSuccess(decoder: MessageDecoder) {
					fillAccount(account, decoder)
				}

				override fun onCancel() {
					showRoot()
				}
			}
		)
	}

	/**
	 * Adapts two lambdas to the controller callback interface.
	 */
	private fun askMasterPassword(waitForLock: Boolean, onSuccess: (MessageDecoder) -> Unit, onFail: () -> Unit) {
		showMasterPassword(
			waitForLock,
			object : DefaultAuthenticationController.Callback {
				override fun onSuccess(decoder: MessageDecoder) = onSuccess(decoder)
				override fun onCancel() = onFail()
			}
		)
	}

	/**
	 * With waitForLock and a cached decoder, the callback runs at once with no change on screen.
	 * Otherwise the prompt is placed in rootViewFlipper and the callback runs when the controller
	 * finishes.
	 */
	private fun showMasterPassword(waitForLock: Boolean, callback: DefaultAuthenticationController.Callback) {
		if (waitForLock) {
			val decoder = messageDecoder.get()
			if (decoder != null) {
				callback.onSuccess(decoder)
				return
			}
		}

		masterPasswordView.showSegment(DefaultAuthenticationController(callback))
		rootViewFlipper.displayedChild = rootViewFlipper.indexOfChild(masterPasswordView)
		TransitionManager.beginDelayedTransition(this)
	}

	/**
	 * Entering settings hides the soft keyboard first. The four header views flip together: back
	 * and title show only in settings, and search and menu only outside it.
	 */
	private fun setSettingsMode(enabled: Boolean) {
		if (enabled) {
			if (KeyboardUtil.isSoftKeyboardUP(context)) {
				setSoftInputVisible(false)
			}
		}

		widgetHeaderBack.visibility = if (enabled) View.VISIBLE else View.GONE
		widgetHeaderTitle.visibility = if (enabled) View.VISIBLE else View.GONE
		widgetHeaderSearchLayout.visibility = if (!enabled) View.VISIBLE else View.GONE
		widgetHeaderMenu.visibility = if (!enabled) View.VISIBLE else View.GONE
		bodyViewFlipper.displayedChild = if (!enabled) 0 else bodyViewFlipper.indexOfChild(widgetSettingsLayout)
		rootViewFlipper.displayedChild = 0
		TransitionManager.beginDelayedTransition(this)
	}

	/**
	 * Compares by identity, so this is true only while the adapter holds the very list object
	 * taken from the current search result.
	 */
	private fun isSearchList(adapter: AccountAdapter): Boolean {
		return adapter.items === search.getOrNull()?.items
	}

	/**
	 * State is reset before the reveal starts, and the presenter is attached last.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		resetState()
		createShowAnimator(reveal).start()
		show()
		presenter.attach()
	}

	/**
	 * The cached decoder is cleared as soon as the panel leaves the window. Listeners are removed
	 * before cancel because cancelling ends the animator, which would otherwise run the hide end
	 * listener.
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		messageDecoder.clear()
		presenter.detach()
		revealAnimator?.removeAllListeners()
		revealAnimator?.cancel()
		revealAnimator = null
	}

	override fun onItemClick(account: Account, position: Int) {
		unlockAndFill(account)
	}

	/**
	 * Each row slides closed before its action runs. holder.account is read when the action runs,
	 * so a recycled holder passes its current account. Delete always prompts; edit may reuse the
	 * cached decoder in STARTUP mode.
	 */
	override fun onViewHolderCreated(adapter: AccountAdapter, holder: AccountAdapter.ViewHolder) {
		(holder.itemView as WidgetListItemView).run {
			setDeleteAction {
				smoothSlideTo(0f)
				showMasterPassword(
					waitForLock = false,
					callback = DeleteAccountCallback(holder.account)
				)
			}

			setEditAction {
				smoothSlideTo(0f)
				showMasterPassword(
					waitForLock = masterKeyMode == MasterKeyMode.STARTUP,
					callback = UpdateAccountCallback(holder.account)
				)
				analytics.trackEvent(EditAccountEvent(Screen.SMARTFIELD_ICON))
			}
		}
	}

	/**
	 * Closes the slide so a recycled row never shows as open.
	 */
	override fun onViewHolderBound(adapter: AccountAdapter, holder: AccountAdapter.ViewHolder, account: Account) {
		(holder.itemView as WidgetListItemView).slideTo(0f)
	}

	private fun maxRevealRadius(center: Point): Float {
		// Uses the display size, not this view's size, so the circle covers the screen from any
		// center.
		val metrics = resources.displayMetrics
		val distances = arrayOf(
			center.distanceTo(0, 0),
			center.distanceTo(0, metrics.heightPixels),
			center.distanceTo(metrics.widthPixels, 0),
			center.distanceTo(metrics.widthPixels, metrics.heightPixels)
		)
		// The largest of the four corner distances is used. For a center at (0, 0) on a 1080 x
		// 1920 display, the farthest corner is about 2203 px away, so the radius is about 2203.
		// The `!!` cannot fail because the array always has four entries.
		val farthest = distances.max()!!
		return farthest.toFloat()
	}

	/**
	 * Grows a circle from radius 0 at p up to the farthest display corner.
	 */
	private fun createShowAnimator(p: Point): Animator {
		val radius = maxRevealRadius(p)
		val v = ViewAnimationUtils.createCircularReveal(
			this,
			p.x,
			p.y,
			0f,
			radius
		)
		v.interpolator = Interpolators.accelerateDecelerateInterpolator
		return v
	}

	/**
	 * Shrinks the circle to zero, with no interpolator set.
	 */
	private fun createHideAnimator(p: Point): Animator {
		val radius = maxRevealRadius(p)
		val v = ViewAnimationUtils.createCircularReveal(
			this,
			p.x,
			p.y,
			radius,
			0f
		)

		return v
	}

	/**
	 * Results arrive later through the accounts setter.
	 */
	fun showAppInfo(info: AppInfo) {
		resetState()
		presenter.submitAppInfo(info)
	}

	/**
	 * Listeners are removed before cancelling so an earlier hide cannot run its end action. When
	 * the animation ends the view is made gone, the animator drops its listeners and function is
	 * called. Storing the animator blocks keys while it runs and lets detach cancel it.
	 */
	fun hideWithReveal(center: Point, function: (WidgetView) -> Unit) {
		revealAnimator?.removeAllListeners()
		revealAnimator?.cancel()

		val v = createHideAnimator(center)
		v.addEndListener {
			gone()
			removeAllListeners()
			function(this@WidgetView)
		}
		v.start()
		revealAnimator = v
	}

	/**
	 * Removes the account from the shown list right away, before the server call. On failure it
	 * reloads whichever list is shown and shows the error.
	 */
	inner class DeleteAccountCallback(
		private val account: Account
	) : DefaultAuthenticationController.Callback {

		override fun onSuccess(decoder: MessageDecoder) {
			showRoot()

			val adapter = widgetAccountsRecycler.adapter as AccountAdapter

			if (isSearchList(adapter)) {
				search = search.getOrNull()?.let {
					// The minus operator removes the first element equal to account, and the
					// property setter redraws the list.
					Result.success(it.copy(items = it.items - account))
				}
			} else {
				accounts = accounts.getOrNull()?.let {
					Result.success(it.copy(items = it.items - account))
				}
			}

			presenter.deleteAccount(account) { result ->
				if (result.isSuccess) {
					analytics.trackEvent(DeleteAccountEvent(Screen.SMARTFIELD_ICON, Event.Status.SUCCESS))
				}
				result.exceptionOrNull()?.also {
					analytics.trackEvent(DeleteAccountEvent(Screen.SMARTFIELD_ICON, Event.Status.fromThrowable(it)))

					if (isSearchList(adapter)) {
						presenter.refreshSearch()
					} else {
						presenter.resendAppInfo()
					}

					showError(it)
				}
			}
		}

		override fun onCancel() {
			showRoot()
		}
	}

	/**
	 * Decodes the stored password to prefill the editor. If decoding fails, it shows the error and
	 * opens the editor with an empty password.
	 */
	inner class UpdateAccountCallback(
		val account: Account
	) : DefaultAuthenticationController.Callback {

		override fun onCancel() {
			showRoot()
		}

		override fun onSuccess(decoder: MessageDecoder) {
			val username = account.username?.let {
				// A generated username becomes a SavedAlias and any other becomes a
				// SimpleUsername.
				if (account.isGeneratedUsername) SavedAlias(it) else SimpleUsername(it)
			} ?: SimpleUsername.empty

			val password = account.secureMessage?.let { message ->
				try {
					decoder.decode(message).toString()
				} catch (e: GardenorSecurityException) {
					showError(e)
					""
				}
			}.orEmpty()

			val model = WidgetAccountEditorView.Model.Update(
				id = account.id,
				name = account.name ?: "",
				username = username,
				password = password,
				company = account.company.name
			)

			// The saved account replaces the old one in whichever list is shown; the password
			// argument is not used here.
			showAccountEditor(model) { newAccount, _ ->
				val adapter = widgetAccountsRecycler.adapter as AccountAdapter

				if (isSearchList(adapter)) {
					search = search.getOrNull()?.let {
						Result.success(it.copy(items = it.items.replaceInCopy(account, newAccount)))
					}
				} else {
					accounts = accounts.getOrNull()?.let {
						Result.success(it.copy(items = it.items.replaceInCopy(account, newAccount)))
					}
				}

				showSearchHeader()
			}
		}
	}

	/**
	 * onExit comes only from back at the top level, while onClose comes from the close controls,
	 * errors and launches. onAccountSelected receives the plain username and password.
	 */
	interface Callback {
		fun onClose(v: WidgetView)
		fun onAccountSelected(v: WidgetView, username: String, password: String)
		fun onExit(v: WidgetView)
	}
}
