/*
 * Shows a floating icon, a trash target and an account-picking panel as overlay windows through
 * the WindowManager, all drawn with a themed context. Tapping the icon shrinks it and reveals the
 * panel; picking an account fades the panel out, fills the fields of the current Screen and
 * removes every view. setCurrentScreen must run before the icon is tapped or an account is picked,
 * because the lateinit screen is read there. setVisible is the single switch: showing adds the
 * icon and trash and registers a receiver, and hiding unregisters it and animates the views away
 * before removing them.
 */
package gardenor.ui.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import android.view.animation.DecelerateInterpolator
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.DismissSmartfieldIconEvent
import gardenor.analytics.OpenSmartfieldIconEvent
import gardenor.analytics.RetrieveAccountEvent
import gardenor.animation.Interpolators
import gardenor.service.accessibility.Screen
import gardenor.settings.UserSettings
import gardenor.utils.addView
import gardenor.utils.createThemeWrapper
import gardenor.utils.getDisplayMetrics
import gardenor.utils.logErrorMessage
import gardenor.view.invisible
import gardenor.view.setClickAction
import gardenor.view.show

/**
 * Class responsible of managing the UI Widget
 */
class WidgetManager(
        ctx: Context,
        analytics: Analytics,
        private val settings: UserSettings,
        @StyleRes theme: Int = R.style.Gardenor_Theme_Light
) {

    // The context used for the smart overlay widget.
    // It's the same thing as the normal context, but with a theme applied to it.
    private val themedContext: ContextThemeWrapper = ctx.createThemeWrapper(theme)

    /**
     * Every add, update and remove in this class goes through this manager, so all overlay windows
     * share one display.
     */
    private val windowManager = themedContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    // The onscreen overlay widget. It's only created if really needed.
    private val widget : Lazy<WidgetView> = lazy {
            // Built on first access to widgetView, which also happens when setVisible(false) reads
            // its attachment state.
            WidgetView(themedContext, object : WidgetView.Callback {

                override fun onAccountSelected(view: WidgetView, username: String, password: String) {
                    // The panel stops taking input focus before it fades, so the focus can return
                    // to the underlying app while the fields are filled.
                    view.setLayoutFlags(view.getLayoutFlags() or FLAG_NOT_FOCUSABLE)
                    view.fadeOutWidget {
                        // The fields are only written after the fade ends, whereas the analytics
                        // event below is sent at once.
                        currentScreen.readableField?.value = username
                        currentScreen.writeOnlyField?.set(password)
                        currentScreen.close()
                        removeAllViews()
                    }
                    analytics.trackEvent(RetrieveAccountEvent())
                }

                override fun onExit(view: WidgetView) {
                    onClose(view)
                }

                // Hides the panel with a reveal back toward the icon's centre, then removes the
                // panel window and grows the icon back to full size.
                override fun onClose(view: WidgetView) {
                    view.hideWidget {
                        view.removeView()

                        icon.expand()
                    }
                }
            })
    }

    // The onscreen icon used to show or open the smartfield view
    private val icon = SmartIconView(themedContext, windowManager).apply {
        setClickAction {
            // Persists discovery so that the next showIcon starts with hasBeenDiscovered already
            // true.
            setDiscovered(true)
            it.hasBeenDiscovered = true

            // isAdded guards against adding the panel window twice when the icon is tapped again.
            if (!widgetView.isAdded) {
                widgetView.showAppInfo(currentScreen.appInfo)
                widgetView.addWidget()
                analytics.trackEvent(OpenSmartfieldIconEvent())
            }
        }
    }

    /**
     * When WidgetTrash invokes this callback, it records a dismissal and tears down every overlay.
     */
    private val trash = WidgetTrash(themedContext, icon) {
        analytics.trackEvent(DismissSmartfieldIconEvent())
        removeAllViews()
    }

    // Indicates whether the widget is currently visible.
    private var shown = false

    private lateinit var currentScreen: Screen

    private val widgetView: WidgetView
        get() = widget.value

    fun setCurrentScreen(screen: Screen) {
        currentScreen = screen
    }

    /**
     * Removes all three windows, then calls setVisible(false); with nothing attached, that call
     * takes its last branch and resets shown.
     */
    private fun removeAllViews() {
        widgetView.removeView()
        icon.removeView()
        trash.removeView()
        setVisible(false)
    }

    /**
     * Hides the overlay whenever the system broadcasts that system dialogs should close.
     */
    private val closeReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setVisible(false)
        }
    }

    fun hide() {
        removeAllViews()
    }

    fun setVisible(visible: Boolean) {
        // Repeated calls with the current state do nothing, so the receiver is registered at most
        // once per show.
        if (shown != visible) {
            if (visible) {
                this.icon.showIcon()
                this.trash.showTrash()

                themedContext.registerReceiver(closeReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

                shown = visible
            } else {
                try {
                    // Unregistering a receiver that is not registered throws, which happens on the
                    // nested call made through removeAllViews.
                    themedContext.unregisterReceiver(closeReceiver)
                } catch (err: IllegalArgumentException) {
                    // the receiver was not registered
                }
                // The fade or shrink ends in removeAllViews, which re-enters this method and
                // eventually reaches the final branch that clears shown.
                if (this.widgetView.isAttachedToWindow) {
                    this.widgetView.fadeOutWidget {
                        removeAllViews()
                    }
                } else if (this.icon.isAttachedToWindow) {
                    this.icon.shrink(onEnd = {
                        removeAllViews()
                    })
                } else {
                    this.widgetView.removeView()
                    this.icon.removeView()
                    this.trash.removeView()

                    shown = visible
                }
            }
        }
    }

    private fun WidgetView.addWidget() {
        this@WidgetManager.icon.shrink()
        // The reveal animation starts from the icon's centre, so the panel appears to grow out of
        // the icon.
        reveal = this@WidgetManager.icon.center
        show()
        alpha = 1f
        // The first flags assignment replaces any defaults, and the next line adds FLAG_SECURE on
        // top of that value.
        addView(widget = this, configure = {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT

            flags = FLAG_DIM_BEHIND or FLAG_NOT_TOUCH_MODAL

            // keeps the widget content out of screenshots
            flags = flags or FLAG_SECURE
            // dim background
            dimAmount = context.resources.getFraction(R.fraction.widget_background_dim_amount, 1, 1)
        })
        tag = true
    }

    private fun WidgetView.fadeOutWidget(onEnd: () -> Unit) {
        // After the fade the view is made invisible but stays attached; callers decide whether to
        // remove it.
        animate()
                .alpha(0f)
                .withEndAction {
                    invisible()
                    onEnd()
                }
                .start()
    }

    private fun WidgetView.hideWidget(onEnd: () -> Unit) {
        hideWithReveal(icon.center) {
            onEnd()
        }
    }

    private fun SmartIconView.expand() {
        animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setInterpolator(Interpolators.overshootInterpolator)
                .start()
    }

    private fun SmartIconView.showIcon() {
        val display = windowManager.defaultDisplay
        val metrics = display.getDisplayMetrics()

        scaleX = 1f
        scaleY = 1f
        alpha = 1f
        // Copies the persisted discovery flag into the view each time the icon is shown.
        hasBeenDiscovered = isDiscovered()
        // Anchored top-left, x is the display width minus half the icon size; for example, 1080 −
        // 112/2 = 1024. FLAG_LAYOUT_NO_LIMITS lets the window sit partly off-screen.
        addView(widget = this, configure = {
            gravity = Gravity.TOP or Gravity.START
            flags = FLAG_NOT_FOCUSABLE or FLAG_LAYOUT_NO_LIMITS
            x = metrics.widthPixels - resources.getDimensionPixelSize(R.dimen.widget_icon_size) / 2
            y = context.resources.getDimensionPixelSize(R.dimen.widget_screen_position_vertical)
        })
    }

    /**
     * Scales the icon to half size and fades it out. onEnd defaults to a no-op for callers such as
     * addWidget that need nothing afterwards.
     */
    private fun SmartIconView.shrink(onEnd: () -> Unit = {}) {
        animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0f)
                .setInterpolator(DecelerateInterpolator(2f))
                .withEndAction { onEnd() }
                .start()
    }

    private fun WidgetTrash.showTrash() {
        // FLAG_NOT_TOUCHABLE lets touches pass through the full-width bottom strip to whatever
        // lies beneath it.
        addView(widget = this, configure = {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            flags = FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE
            gravity = Gravity.BOTTOM
        })
    }

    private fun View.getLayoutFlags(): Int {
        // The cast only holds for a view that was added through the WindowManager, which gives it
        // WindowManager.LayoutParams.
        val params = layoutParams as WindowManager.LayoutParams
        return params.flags
    }

    private fun View.setLayoutFlags(flags: Int) {
        val params = layoutParams as WindowManager.LayoutParams
        params.flags = flags
        // Changing the flags alone has no effect until the window manager is told to re-apply the
        // layout.
        windowManager.updateViewLayout(this, layoutParams)
    }

    /**
     * Stored in a view tag under a dedicated id; a view that was never tagged reads as false.
     */
    private var View.isAdded: Boolean
        get() = getTag(R.id.tag_widget_manager_is_added) as? Boolean ?: false
        set(value) {
            setTag(R.id.tag_widget_manager_is_added, value)
        }

    /**
     * Adds the view to the window manager, and sets [isAdded]
     * depending whether the operation succeeded or not
     */
    private fun addView(widget: View, configure: WindowManager.LayoutParams.() -> Unit) {

        val added: Boolean

        // Only IllegalStateException is caught and turned into isAdded = false; any other
        // exception propagates to the caller.
        added = try {
            windowManager.addView(widget, layoutBuilder = configure)
            true
        } catch (err: IllegalStateException) {
            widget.logErrorMessage("unable to add ${widget::class.java.simpleName}: ${err.message}")
            false
        }

        widget.isAdded = added
    }

    /**
     * Removes the view with [WindowManager.removeView], and sets [isAdded] as a side effect.
     * Note that this method will always set isAdded to false, only if the view
     * not currently added an [IllegalArgumentException] is logged.
     */
    private fun View.removeView() {
        try {
            windowManager.removeView(this)
        } catch (err: IllegalArgumentException) {
            logErrorMessage("unable to remove ${this::class.java.simpleName}: ${err.message}")
        } catch (err: IllegalStateException) {
            logErrorMessage("unable to remove ${this::class.java.simpleName}: ${err.message}")
        } finally {
            // Runs whether removal succeeded or threw, so a failed remove never leaves the view
            // marked as added.
            this.isAdded = false
        }
    }

    /**
     * Whether the user has discovered the feature through clicking on the smart icon
     */
    private fun isDiscovered(): Boolean =
            settings.getBoolean("widget.discovered", false)

    /**
     * Defines whether the user has discovered the feature through clicking on the smart icon
     */
    private fun setDiscovered(discovered: Boolean) {
        // Uses the same key and default as isDiscovered, so the two always agree.
        settings.putBoolean("widget.discovered", discovered)
    }
}
