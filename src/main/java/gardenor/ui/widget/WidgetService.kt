/*
 * Accessibility-service plugin that shows the widget overlay for the current screen while the
 * smart field icon setting is on and the password manager module is present. onStart subscribes to
 * the screen stream, and each screen is handed to the widget manager. A null screen hides the
 * overlay. When the overlay window is rejected with a BadTokenException, the plugin posts an
 * ongoing notification that opens the overlay permission settings, and the next successful show
 * cancels it. The subscription field is shared state: onStart needs it to be null, and pause
 * clears it.
 */
package gardenor.ui.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import gardenor.R
import gardenor.service.accessibility.AccessibilityScreen
import gardenor.service.accessibility.ScopedAccessibilityService
import gardenor.service.accessibility.Screen
import gardenor.settings.UserSettings
import gardenor.settings.observeProperty
import gardenor.ui.ModularizationManager
import gardenor.utils.Optional

internal class WidgetService(
    private val context: Context,
    private val widgetManager: WidgetManager,
    private val modularizationManager: ModularizationManager,
    private val settings: UserSettings,
    private val screens: Observable<Optional<AccessibilityScreen>>
) : ScopedAccessibilityService.Plugin {

    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * On API 26 and later, reuses the channel with this id or creates it with high importance;
     * older versions have no channels, so the value is null.
     */
    private val notificationChannel: NotificationChannel? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
                ?: NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.fab_permission_notification_channel_title),
                    NotificationManager.IMPORTANCE_HIGH
                ).also { channel -> notificationManager.createNotificationChannel(channel) }
        } else {
            null
        }
    }

    private var subscription: Disposable? = null

    init {
        // Reacts only to the setting turning off, stopping the plugin at once; turning it back on
        // shows nothing until onStart runs again.
        observeProperty(settings, UserSettings::isSmartfieldIconEnabled) {
            if (!it) {
                pause()
            }
        }
    }

    /**
     * Clearing the subscription lets the check in onStart pass on the next call.
     */
    override fun pause() {
        subscription?.dispose()
        subscription = null
        notificationManager.cancel(NOTIFICATION_ID)
        widgetManager.setVisible(false)
    }

    override fun onStart(): Boolean {
        // Throws IllegalStateException if onStart runs again without an intervening pause.
        check(subscription == null)

        // Both early returns leave the subscription null, so isReady stays false.
        if (!settings.isSmartfieldIconEnabled) {
            return false
        }

        if (!modularizationManager.hasPwdManager) {
            return false
        }

        subscription = screens.subscribe { screen ->
            handleScreen(screen.value)
        }

        return true
    }

    override fun destroy() {
        subscription?.dispose()
        // The permission notification is removed together with the overlay so that no stale prompt
        // outlives the plugin.
        notificationManager.cancel(NOTIFICATION_ID)
        widgetManager.hide()
    }

    override fun isReady(): Boolean {
        // A null subscription compares as null == false, giving false, so this is true only while
        // a live subscription exists.
        return subscription?.isDisposed == false
    }

    private fun handleScreen(screen: Screen?) {
        // The block runs only for a non-null screen; the elvis branch hides the widget for null.
        screen?.let {
            try {
                widgetManager.setCurrentScreen(screen)
                widgetManager.setVisible(true)
                // A successful show means the overlay permission is available, so any earlier
                // permission prompt is withdrawn.
                notificationManager.cancel(NOTIFICATION_ID)
            } catch (exception: WindowManager.BadTokenException) {
                // The overlay could not be shown, ask the user for the overlay permission
                notificationManager.notify(NOTIFICATION_ID, createNotification())
            }
        } ?: widgetManager.setVisible(false)
    }

    private fun createNotification(): Notification {
        // The package URI makes the settings screen open on this app's own overlay permission
        // entry.
        val uri = Uri.parse("package:" + context.packageName)
        val settingsIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated prompts reuse and update one
        // PendingIntent.
        val pendingIntent =
            PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The non-null assertion holds because the lazy channel is always created on API 26
            // and later.
            NotificationCompat.Builder(context, notificationChannel!!.id)
        } else {
            @Suppress("DEPRECATION")
            NotificationCompat.Builder(context)
        }
        builder.setContentTitle(context.getText(R.string.fab_permission_notification_title))
        builder.setContentText(context.getString(R.string.fab_permission_notification_description))
        builder.setSmallIcon(R.drawable.ic_logo)
        builder.setContentIntent(pendingIntent)
        // Ongoing keeps the prompt from being swiped away, and auto-cancel removes it once the
        // user taps through to settings.
        builder.setOngoing(true)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setCategory(NotificationCompat.CATEGORY_ERROR)
        builder.setShowWhen(false)
        builder.setAutoCancel(true)
        return builder.build()
    }

    companion object {
        /**
         * A fixed id lets notify replace the previous prompt and lets every cancel call target it.
         */
        private const val NOTIFICATION_ID = 45871
        private const val NOTIFICATION_CHANNEL_ID = "widget.permission.overlay"
    }
}
