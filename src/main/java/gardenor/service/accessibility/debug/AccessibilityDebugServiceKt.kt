/*
 * Wires the debug notification, the panel and the node overlay to the stream of accessibility
 * events. The notification's listener calls startDebugging or stopDebugging. startDebugging adds
 * both windows and then subscribes, and stopDebugging disposes the subscription before removing
 * them. A non-null subscription is the running flag, so panel, overlay and subscription exist
 * together only between a start and the next stop.
 */
package gardenor.service.accessibility.debug

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Date
import gardenor.R
import gardenor.ml.MLClassifier
import gardenor.ml.classifyField
import gardenor.service.accessibility.AccessibilityEventDispatcher
import gardenor.service.accessibility.ScopedAccessibilityService
import gardenor.settings.GlobalSettings
import gardenor.utils.addView
import gardenor.utils.bounds
import gardenor.utils.collectTokens
import gardenor.utils.createLayoutParams
import gardenor.utils.createThemeWrapper
import gardenor.utils.getHintTextCompat

/**
 * Class names that set the WEBVIEW row to true.
 */
internal val webViewClassNames = arrayOf(
    "android.webkit.WebView",
)

/**
 * The accessibility debugger. While the debugger setting is on, a notification offers START and
 * STOP; once started, every event of the foreground app is listed in a floating panel and the
 * bounds of its node are outlined on a full-screen overlay.
 */
internal class DebugPlugin(
    private val context: Context,
    private val globalSettings: GlobalSettings,
    private val mlClassifier: MLClassifier,
    private val event: Observable<AccessibilityEventDispatcher.Event>,
) : ScopedAccessibilityService.Plugin {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    // The listener always returns true, so every START or STOP tap flips the notification's
    // action.
    private val notificationManager = AccessibilityDebugNotificationManager(context) { start ->
        if (start) startDebugging() else stopDebugging()
        true
    }

    private var panel: AccessibilityDebugPanelView? = null
    private var overlay: AccessibilityNodeOverlayView? = null
    private var subscription: Disposable? = null
    // One id per event, shared by the panel item and the overlay item so the overlay can mark the
    // newest node.
    private var nextId = 0

    override fun isReady() = notificationManager.isRegistered()

    /**
     * Shows the debug notification when the debugger setting is on; debugging itself starts from
     * the notification's START action.
     */
    override fun onStart(): Boolean {
        if (!globalSettings.isAccessibilityDebuggerEnabled) return false
        // Passing whether a subscription exists makes the notification offer STOP if debugging is
        // already running.
        notificationManager.register(subscription != null)
        return true
    }

    override fun pause() {
        // Stops debugging first, so no panel or overlay stays on screen once the notification is
        // gone.
        stopDebugging()
        notificationManager.unregister()
    }

    override fun destroy() = pause()

    private fun startDebugging() {
        // Guards against a second START adding a second panel and overlay.
        if (subscription != null) return
        overlay = AccessibilityNodeOverlayView(context).also {
            // Full screen but neither touchable nor focusable, so touches reach the app beneath
            // the outlines.
            windowManager.addView(it, createLayoutParams(windowManager, MATCH_PARENT, MATCH_PARENT,
                flags = FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE or FLAG_LAYOUT_IN_SCREEN))
        }
        panel = AccessibilityDebugPanelView(context.createThemeWrapper(R.style.Gardenor_Theme_Light), windowManager).also {
            it.onClose {
                stopDebugging()
                // Closing from the panel bypasses the notification receiver, so the action is
                // reset to START here.
                notificationManager.updateNotification(false)
            }
            windowManager.addView(it) { gravity = Gravity.TOP or Gravity.START }
        }
        // Subscribed last, so onEvent never runs before both windows exist.
        subscription = event.subscribe(::onEvent)
    }

    private fun stopDebugging() {
        // Disposed first so no event arrives while views are removed; each step checks for null,
        // so calling this when not running does nothing.
        subscription?.dispose()
        subscription = null
        panel?.let { windowManager.removeView(it) }
        panel = null
        overlay?.let { windowManager.removeView(it) }
        overlay = null
    }

    private fun onEvent(e: AccessibilityEventDispatcher.Event) {
        val node = e.source
        val tokens = node.collectTokens()
        // Editable nodes are classified as fields, anything else as a sign-in or sign-up action.
        val classification = if (node.isEditable) node.classifyField(mlClassifier).first()
            else mlClassifier.classify(tokens, MLClassifier.Kind.SIGNIN, MLClassifier.Kind.SIGNUP).first()
        // A linked map keeps these rows in the order written here; nextId++ gives each event the
        // next id, starting from 0.
        val item = AccessibilityDebugPanelView.Item(nextId++, e.type, Date(), linkedMapOf(
            "ID" to node.viewIdResourceName,
            "CLASS" to node.className,
            "PACKAGE" to node.packageName,
            "TEXT" to node.text,
            "HINT" to node.getHintTextCompat(),
            "DESCRIPTION" to node.contentDescription,
            "EDITABLE" to node.isEditable,
            "PASSWORD" to node.isPassword,
            "INPUT_TYPE" to node.inputType,
            "WEBVIEW" to (node.className?.toString() in webViewClassNames),
            "BOUNDS" to node.bounds.toShortString(),
            "TOKENS" to tokens,
            "CLASSIFICATION" to "${classification.kind} ${classification.score}",
        ))
        panel?.addItem(item)
        overlay?.apply {
            // Outlines accumulate for every event since start, and the newest one is selected.
            items = items + AccessibilityNodeOverlayView.Item(item.id, node.bounds)
            selected = item.id
        }
    }
}
