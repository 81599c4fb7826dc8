/*
 * Runs a VPN service that filters tracker traffic, counts the trackers it blocks and shows the
 * count in an ongoing foreground notification. Each block is recorded in statistics and schedules
 * a throttled rebuild of the notification, and each rebuild also adds newly blocked trackers to a
 * stored running total. While running, the service watches the session and stops itself when the
 * session is not authenticated. The companion starts and stops the service with intents, and
 * stores an enabled flag together with enabling or disabling BootReceiver, so the service is only
 * restarted after a reboot while it is enabled.
 */
package gardenor.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.gardenor.vpn.Filter
import com.gardenor.vpn.TrackerFilter
import com.gardenor.vpn.VpnService
import com.gardenor.vpn.VpnStatistics
import com.gardenor.vpn.tracker.MobileTracker
import com.gardenor.vpn.tracker.TrackerUpdater

import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import gardenor.R
import gardenor.api.SessionManager
import gardenor.di.ServiceLocator
import gardenor.di.android.scopeOf
import gardenor.settings.UserSettings
import gardenor.ui.home.HomeActivity
import gardenor.utils.ManifestUtils
import gardenor.utils.Throttler

class TrackerFilterService : VpnService() {

    /**
     * Assigned in onCreate and disposed in onDestroy.
     */
    private lateinit var sessionObserver: Disposable

    /**
     * The block listener updates this instance, while getStatistics hands out statistics.clone()
     * instead of it.
     */
    private val statistics = VpnStatistics()
    /**
     * Fixed on first read, which is the first notification build, so every later notification
     * shows the same time.
     */
    private val createdAt by lazy(LazyThreadSafetyMode.NONE) { System.currentTimeMillis() }

    // The scope is taken at construction, the session manager is resolved on first use.
    private val sessionManager: SessionManager by scopeOf().let { scope ->
        lazy<SessionManager> { scope.get(SessionManager::class, null, null) }
    }

    /**
     * Block events schedule the rebuild through this 500 ms throttler rather than rebuilding the
     * notification once per block.
     */
    private val notificationThrottler: Throttler = Throttler(500, TimeUnit.MILLISECONDS) { createNotification() }

    private val blockedTrackerPersister = BlockedTrackerPersister()

    /**
     * This reports the stored flag, not whether the service is actually running.
     */
    override fun isEnabled(): Boolean = isEnabledSetting(settings)

    override fun getStatistics(): VpnStatistics = statistics.clone()

    override fun onCreate() {
        super.onCreate()
        // Authenticated sessions are ignored, and any other session calls the inherited
        // no-argument stop().
        sessionObserver = sessionManager.observable
            .subscribe { session ->
                when (session.isAuthenticated) {
                    true -> {}
                    false -> stop()
                }
            }
    }

    /**
     * The filter gets its TrackerUpdater from the service locator, and its listener feeds both
     * statistics and the notification.
     */
    override fun onCreateFilter(): Filter = TrackerFilter(
        ServiceLocator.resolve(TrackerUpdater::class.java),
        object : TrackerFilter.OnTrackerBlockedListener {
            override fun onTrackerBlocked(tracker: MobileTracker) {
                statistics.blocked(tracker)
                notificationThrottler.schedule()
            }
        }
    )

    /**
     * The first notification goes through the same path as later rebuilds, so it also persists the
     * count and is pushed via updateForegroundNotification.
     */
    override fun onCreateForegroundNotification(): Notification = createNotification()

    override fun onDestroy() {
        sessionObserver.dispose()
        notificationThrottler.cancel()
        super.onDestroy()
    }

    override fun onRevoked() {
        // When VPN permission is revoked, the service is marked disabled, which also switches
        // BootReceiver off.
        storeEnabled(settings, false)
    }

    private fun createNotification(): Notification {
        // Persisting here means the stored total is only updated when the notification is rebuilt.
        persistStatistics(statistics)

        val blockedCount = statistics.size()

        // For example, 0 and 1 use their own strings, while 5 uses the plural string with 5 filled
        // in.
        val statsText = when (blockedCount) {
            0 -> getString(R.string.notification_trackers_0_blocked)
            1 -> getString(R.string.notification_trackers_1_blocked)
            else -> getString(R.string.notification_trackers_multiple_blocked, blockedCount)
        }

        val notification = buildNotification(statsText)

        updateForegroundNotification(notification)

        return notification
    }

    private fun buildNotification(statsText: String): Notification {
        val mainIntent =
            PendingIntent.getActivity(this, 0, HomeActivity.createIntent(this, HomeActivity.Tab.TRACKER, true), PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this, notificationChannelId)
        builder.setContentTitle(getText(R.string.notification_trackers_blocked_title))
        // The cast picks the CharSequence overload rather than the String one.
        builder.setContentText(statsText as CharSequence)

        builder.setSmallIcon(R.drawable.ic_logo)

        builder.setContentIntent(mainIntent)
        // -2 equals NotificationCompat.PRIORITY_MIN.
        builder.setPriority(-2)

        builder.setCategory("service")

        builder.setWhen(createdAt)
        builder.setOngoing(true)

        builder.setAutoCancel(false)

        return builder.build()
    }

    private val notificationChannelId: String
        get() {
            val channelId = "vpn.persistent.notification"
            val channelName = getString(R.string.notification_trackers_blocked_title)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                    notificationChannel.setShowBadge(false)

                    notificationChannel.setSound(null, null)

                    notificationManager.createNotificationChannel(notificationChannel)
                }
            }
            return channelId
        }

    private fun persistStatistics(statistics: VpnStatistics) = blockedTrackerPersister.persistStatistics(statistics)

    private class BlockedTrackerPersister {

        // Starts at 0 for each service instance, so the first persist adds the whole current
        // total.
        private var lastTotal: Long = 0

        fun persistStatistics(statistics: VpnStatistics) {
            val thisTotal = statistics.total()
            // Only the change since the last call is added, e.g. totals of 3 and then 7 add 3 and
            // then 4 to trackerCount.
            if (thisTotal != lastTotal) {
                settings.trackerCount += (thisTotal - lastTotal)
                lastTotal = thisTotal
            }
        }
    }

    class BootReceiver : BroadcastReceiver() {

        /**
         * After boot, it restarts the service if enabled; otherwise it disables its own component
         * so it stops receiving boot broadcasts.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (!TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, intent.action)) {
                return
            }
            if (isEnabledSetting(settings)) {
                start(context)
            } else {
                ManifestUtils.setComponentEnabled(context, BootReceiver::class.java, false)
            }
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context): Boolean {
            if (!VpnService.isPrepared(context)) {
                return false
            }

            val intent = Intent(context, TrackerFilterService::class.java)
            intent.action = "com.gardenor.vpn.action.START"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a foreground start is required, and the service must then
                // show its foreground notification.
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }

            storeEnabled(settings, true)

            return true
        }

        @JvmStatic
        fun stop(context: Context) {
            // STOP goes to the running service as a start command, and the enabled flag is cleared
            // whether or not the service was running.
            val intent = Intent(context, TrackerFilterService::class.java)
            intent.action = "com.gardenor.vpn.action.STOP"
            context.startService(intent)

            storeEnabled(settings, false)
        }

        @JvmStatic
        fun restartIfEnabled(context: Context) {
            if (isEnabledSetting(settings)) {
                start(context)
            }
        }

        private fun isEnabledSetting(settings: UserSettings): Boolean = settings.getBoolean("vpn.enabled", false)

        private fun storeEnabled(settings: UserSettings, enabled: Boolean) {
            // The companion has no context of its own, so the Application context is taken from
            // the service locator.
            val ctx: Context = ServiceLocator.resolve(Application::class.java)
            ManifestUtils.setComponentEnabled(
                ctx,
                BootReceiver::class.java, enabled
            )
            // The component state and the stored flag are changed together, so the boot receiver
            // is enabled exactly when the stored flag says enabled.
            settings.putBoolean("vpn.enabled", enabled)
        }

        private val settings: UserSettings
            get() = ServiceLocator.resolve(UserSettings::class.java)

    }
}
