/*
 * Shows an ongoing notification whose single action toggles debugging between START and STOP, and
 * turns taps on that action into calls to the listener. register subscribes a private receiver to
 * both actions and posts the first notification. The receiver asks the listener to start or stop,
 * and reposts the notification only when the listener returns true. unregister drops the receiver
 * and cancels the notification, and the registered flag gates every post, so updateNotification
 * does nothing before register or after unregister.
 */
package gardenor.service.accessibility.debug

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationCompat
import gardenor.R

internal class AccessibilityDebugNotificationManager(
    private val context: Context,
    private val listener: (Boolean) -> Boolean,
) {

    private val notificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * On Android O and later a notification needs an existing channel, so the channel is created
     * once if missing, with the ID also used as its visible name; on older versions only the ID is
     * returned.
     */
    private val notificationChannel by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT,
                )
                notificationManager.createNotificationChannel(channel)
            }
        }
        CHANNEL_ID
    }

    private var registered = false

    fun isRegistered(): Boolean = registered

    fun register(alreadyRunning: Boolean) {
        if (!registered) {
            // Set before updateNotification below, which posts nothing while registered is false.
            registered = true

            // Both actions share one receiver, and RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out; the intents built in buildNotification are also limited to this
            // package.
            context.registerReceiver(
                receiver,
                IntentFilter(START_INTENT_ACTION),
                Context.RECEIVER_NOT_EXPORTED,
            )
            context.registerReceiver(
                receiver,
                IntentFilter(STOP_INTENT_ACTION),
                Context.RECEIVER_NOT_EXPORTED,
            )

            updateNotification(alreadyRunning)
        }
    }

    fun unregister() {
        if (registered) {
            // One call removes the receiver from both filters it was registered with.
            context.unregisterReceiver(receiver)

            notificationManager.cancel(NOTIFICATION_ID)

            registered = false
        }
    }

    fun updateNotification(alreadyRunning: Boolean) {
        if (registered) {
            notificationManager.notify(NOTIFICATION_ID, buildNotification(alreadyRunning))
        }
    }

    private fun buildNotification(alreadyRunning: Boolean): Notification {
        // alreadyRunning picks the one action shown: false offers START, true offers STOP. Both
        // PendingIntents use request code 1, but their different actions keep them distinct.
        val toggleAction = if (!alreadyRunning) {
            val intent = Intent(START_INTENT_ACTION).setPackage(context.packageName)
            val pendingIntent =
                PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE)
            NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                "START",
                pendingIntent,
            )
        } else {
            val intent = Intent(STOP_INTENT_ACTION).setPackage(context.packageName)
            val pendingIntent =
                PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE)
            NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                "STOP",
                pendingIntent,
            )
        }

        return NotificationCompat.Builder(context, notificationChannel).apply {
            setContentTitle("Accessibility Debugger")
            addAction(toggleAction)
            // Ongoing and not auto-cancelled, so the notification stays until unregister cancels
            // it.
            setOngoing(true)
            setSmallIcon(R.drawable.ic_logo)
            setShowWhen(true)
            setAutoCancel(false)
        }.build()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                START_INTENT_ACTION -> {
                    // The listener's result decides whether the shown action flips; on false the
                    // old action stays.
                    if (listener.invoke(true)) {
                        updateNotification(true)
                    }
                }
                STOP_INTENT_ACTION -> {
                    if (listener.invoke(false)) {
                        updateNotification(false)
                    }
                }
            }
        }
    }
}
