/*
 * Shows a floating reminder widget over other apps when the user seems to have submitted a sign-up
 * or sign-in form whose username is not among the accounts already known for that app. A click
 * that the classifier scores as an account action is paired with the screen shown at that moment
 * to form a Form. The Form is released once the screen becomes empty, and the search restarts
 * whenever the foreground package changes. Each Form is checked against fetched accounts, and only
 * new usernames reach onReceived, which adds the view to the window manager. Tags on the view
 * record whether it is added and which preview its positive button opens.
 */
package gardenor.ui.widget

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED
import androidx.annotation.MainThread
import androidx.annotation.StyleRes
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.NONE
import gardenor.R
import gardenor.data.cacheThenNetwork
import gardenor.ml.MLClassifier
import gardenor.service.accessibility.AccessibilityEventDispatcher
import gardenor.service.accessibility.AccessibilityScreen
import gardenor.service.accessibility.AppInfo
import gardenor.service.accessibility.ScopedAccessibilityService
import gardenor.settings.UserSettings
import gardenor.settings.observeProperty
import gardenor.ui.ModularizationManager
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.ui.password.editor.AccountPreviewActivity.Companion.Default
import gardenor.ui.widget.usecase.GetAccountsFromAppInfo
import gardenor.utils.ManifestUtils
import gardenor.utils.Optional
import gardenor.utils.addClearTopFlag
import gardenor.utils.addNewTaskFlags
import gardenor.utils.addView
import gardenor.utils.collectTokens
import gardenor.utils.createThemeWrapper
import gardenor.utils.logError
import gardenor.utils.logErrorMessage
import gardenor.utils.takeNotNull
import gardenor.utils.toOptional
import gardenor.view.postDelayedAction

/**
 * A manager of the Reminder Widget
 */
internal class WidgetReminderManager(
    ctx: Context,
    private val modularizationManager: ModularizationManager,
    private val settings: UserSettings,
    private val classifier: MLClassifier,
    private val events: Observable<AccessibilityEventDispatcher.Event>,
    private val screens: Observable<Optional<AccessibilityScreen>>,
    private val accountsFromAppInfo: GetAccountsFromAppInfo,
    @StyleRes theme: Int = R.style.Gardenor_Theme_Light
) : ScopedAccessibilityService.Plugin {

    /**
     * Both the widget view and the app-label lookup use this themed context, so the style passed
     * to the constructor applies to them.
     */
    private val themedContext = ctx.createThemeWrapper(theme)
    private val windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * The view is built on first use without synchronization, so it is expected to be reached only
     * from the main thread. The positive button opens the preview stored in the view's tag. Both
     * buttons dismiss the widget 200 ms later.
     */
    private val view by lazy(NONE) {
        WidgetReminderView(themedContext).apply {
            setOnPositiveButtonClicked {
                getAccountPreview()?.let {
                    AccountPreviewActivity.start(context, it) {
                        addNewTaskFlags()
                        addClearTopFlag()
                    }
                }
                removeWidget(this, delayMillis = 200)
            }
            setOnNegativeButtonClicked {
                removeWidget(this, delayMillis = 200)
            }
        }
    }

    /**
     * Built once on first subscription and reused by every later onStart, so each restart
     * subscribes again to the same chain.
     */
    private val newAccountInfoSource by lazy(NONE) {
        /* get the package name of the current foreground app  */
        val currentPackageNameSource = events
            .map { event -> event.source.packageName }
            .distinctUntilChanged()

        /* get account from displayed window click */
        val accountOnClickedSource = events
            .filter { event -> event.type == TYPE_VIEW_CLICKED }
            .map(this::matchesAccountEvent)

        /* the screen is delayed by one second once it has been left */
        val formOnSubmitSource = Observable.combineLatest(accountOnClickedSource, screens
            .delay {
                // Updates to an empty screen reach this branch one second late, while non-empty
                // ones pass at once. For that second, a click still combines with the screen that
                // was showing before it was left.
                when (it.isEmpty) {
                    true -> Observable.timer(1000, TimeUnit.MILLISECONDS)
                    else -> Observable.just(0L)
                }
            }
            .observeOn(AndroidSchedulers.mainThread()),
            BiFunction<Boolean, Optional<AccessibilityScreen>, Optional<Form>> { matches, window ->
                when {
                    // A form needs both a matching click and a screen. A missing readable field
                    // gives an empty username rather than dropping the form.
                    matches && window.value != null -> Form(
                        app = window.value.appInfo,
                        username = window.value.readableField?.value ?: "").toOptional()
                    else -> Optional.empty()
                }
            })

        // A form is emitted only while the live screen is empty. For example, after a matching
        // click the app leaves the form screen, and the delayed stream above still holds the old
        // screen. Any non-empty screen maps to an empty value, which takeNotNull drops, and
        // firstOrError keeps only the first form.
        val formsSource = Observable.combineLatest(formOnSubmitSource, screens,
            BiFunction<Optional<Form>, Optional<AccessibilityScreen>, Optional<Form>> { form, window ->
                when {
                    window.isEmpty -> form
                    else -> Optional(null)
                }
            })
            .takeNotNull()
            .firstOrError()

        // switchMap drops any pending search when the foreground package changes and starts a
        // fresh one. This allows at most one form per package switch.
        val newAuthInputSource = currentPackageNameSource.switchMap { formsSource.toObservable() }
        newAuthInputSource.toNewAccountInfo()
    }

    /**
     * Turning the setting off stops the stream and removes the widget. Turning it back on does
     * nothing here and waits for the next onStart.
     */
    init {
        /* listen changes property and pause if it is disabled */
        observeProperty(settings, UserSettings::isSmartfieldIconEnabled) { enabled ->
            if (!enabled) pause()
        }
    }

    @MainThread
    override fun onStart(): Boolean {
        // Throws if a subscription is already held, so pause must run between two starts.
        check(subscription == null)
        when {
            // Returning false reports that the plugin did not start, either because the setting is
            // off or because the password manager module is absent.
            !settings.isSmartfieldIconEnabled -> return false
            !modularizationManager.hasPwdManager -> return false
            else -> subscription = newAccountInfoSource.subscribe(::onReceived)
        }
        return true
    }

    /**
     * True only while a subscription exists and has not been disposed.
     */
    override fun isReady() = subscription != null
            && subscription?.isDisposed == false

    private var subscription: Disposable? = null

    @MainThread
    override fun pause() {
        // Dropping the reference lets the check in onStart pass on the next start. The widget is
        // removed at once, without delay.
        subscription?.dispose()
        subscription = null
        removeWidget(view)
    }

    /**
     * Disposes the stream but leaves the reference set and the widget in place, so isReady turns
     * false.
     */
    override fun destroy() {
        subscription?.dispose()
    }

    /**
     * A view that was never tagged counts as not added.
     */
    private fun View.isAdded() = getTag(R.id.tag_widget_manager_is_added) as? Boolean ?: false

    private fun NewAccountInfo.toAccountPreview() = Default(name, username, company, uri)

    /**
     * On the new [authInput] received, add the account reminder widget.
     */
    private fun onReceived(authInput: NewAccountInfo) {
        // Keeps a second reminder from stacking while one is already on screen.
        if (view.isAdded()) return
        view.run {
            // Prefers the host of the app's URL, for example "example.com", and falls back to the
            // app label looked up from its package name.
            name = authInput.app.url?.host ?: themedContext.resolveAppLabel(authInput.app)
            setAccountPreview(authInput.toAccountPreview())
            addView {
                windowAnimations = R.style.Gardenor_Animation_Window_WidgetReminder
                gravity = Gravity.START or Gravity.BOTTOM
                width = MATCH_PARENT
                // The overlay takes no key focus, so the app below keeps receiving typed input.
                flags = FLAG_NOT_FOCUSABLE
            }
        }
    }

    private fun View.getAccountPreview(): Default? = getTag(R.id.tag_widget_manager_object) as? Default

    private fun View.setAccountPreview(accountPreview: Default?) = setTag(R.id.tag_widget_manager_object, accountPreview)

    private fun View.setAdded(added: Boolean) = setTag(R.id.tag_widget_manager_is_added, added)

    /**
     * Attempts to shows the current view to the screen.
     */
    private fun View.addView(block: WindowManager.LayoutParams.() -> Unit = {}) {
        // A failed add is logged instead of thrown, and the tag then records false, so a later
        // form can try again.
        val success = try {
            windowManager.addView(this, layoutBuilder = block)
            true
        } catch (error: IllegalStateException) {
            logErrorMessage("unable to add ${javaClass.simpleName}: ${error.message}")
            false
        }
        setAdded(success)
    }

    /**
     * Removes the given view from the screen.
     *
     * @param   delayMillis
     *          an optional delay before removing the widget.
     *          The default value is 0 (remove immediately).
     */
    private fun removeWidget(view: View,
                             delayMillis: Long = 0) {
        // A positive delay posts this same call with a delay of 0, so the actual removal always
        // runs through the else branch.
        if (delayMillis > 0) {
            view.postDelayedAction(delayMillis) { removeWidget(view) }
        } else try {
            windowManager.removeView(view)
        } catch (error: IllegalArgumentException) {
            view.logErrorMessage("unable to remove ${view.javaClass.simpleName}: ${error.message}")
        } catch (error: IllegalStateException) {
            view.logErrorMessage("unable to remove ${view.javaClass.simpleName}: ${error.message}")
        } finally {
            // Runs even when removal fails, so the widget is never stuck as added.
            view.setAdded(false)
        }
    }

    /**
     * Yields null when ManifestUtils finds no label for the package.
     */
    private fun Context.resolveAppLabel(info: AppInfo) = ManifestUtils.getAppLabel(this, info.packageName)?.toString()

    /**
     * Verifies that the given [event] matches with the one of account events.
     */
    private fun matchesAccountEvent(event: AccessibilityEventDispatcher.Event): Boolean {
        // Only clicks on non-editable nodes are scored. This means buttons count, while taps on
        // text fields do not.
        if (event.type != TYPE_VIEW_CLICKED) return false
        if (event.source.isEditable) return false
        val tokens = event.source.collectTokens()
        // Only the top result of the sign-up and sign-in scoring is used. A score of 0.45 or more
        // passes, so 0.50 matches and 0.44 does not.
        val result = classifier.classify(tokens, MLClassifier.Kind.SIGNUP, MLClassifier.Kind.SIGNIN).first()
        return result.score >= 0.45F
    }

    /**
     * Transforms a new [Form] into a new [NewAccountInfo] when no known account has its username.
     */
    private fun Observable<Form>.toNewAccountInfo(): Observable<NewAccountInfo> = flatMapMaybe { form ->
        accountsFromAppInfo.fetchAccounts(form.app, cacheThenNetwork).flatMapMaybe { account ->
            Observable.fromIterable(account.items).filter { it.username == form.username }.isEmpty().flatMapMaybe { isNew ->
                when (isNew) {
                    // isEmpty is true when no fetched item has the form's username, so only
                    // unknown usernames produce a reminder.
                    true -> Maybe.just(NewAccountInfo(
                        name = account.name,
                        username = form.username,
                        company = account.company,
                        uri = account.uri,
                        app = form.app))
                    else -> Maybe.empty()
                }
            }
        }.onErrorComplete { error ->
            logError(error)
            // Each failed fetch is logged and completes empty, so the outer stream keeps running
            // for later forms.
            true
        }
    }

    /**
     * Holds the details that are turned into the preview shown by the widget and opened by its
     * positive button.
     */
    private data class NewAccountInfo(
        val name: String,
        val username: String,
        val company: String,
        val uri: Uri?,
        val app: AppInfo)

    /**
     * Holds the app and the username read from the screen at the moment the matching click was
     * paired with it.
     */
    private data class Form(val app: AppInfo,
                            val username: String)
}
