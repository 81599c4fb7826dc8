/*
 * Puts text on the Android clipboard and wipes it later if it was marked secure. setClip tags each
 * clip with one of two labels. On SDK below 29, a secure clip also schedules an alarm whose
 * broadcast reaches AlarmReceiver, which calls clearSecureClip. That method clears only a clip
 * that still has the secure label, so text copied afterwards survives.
 */
package gardenor.security

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import gardenor.di.Injectable

class ClipboardSecureManager(private val context: Context) {
	private val clipboardManager by lazy(LazyThreadSafetyMode.NONE) {
		context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
	}

	private val alarmManager by lazy(LazyThreadSafetyMode.NONE) {
		context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
	}

	private val alarmIntent = Intent(context, AlarmReceiver()::class.java)

	@Synchronized
	fun setClip(text: String, isSecure: Boolean) {
		val label =
			if (isSecure) "com.gardenor.application.clipboard.label.secure" else "com.gardenor.application.clipboard.label"
		// Cancelling first stops an alarm left by an earlier secure copy from firing against the
		// new clip.
		cancelClearAlarm(alarmManager)
		clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text))
		if (Build.VERSION.SDK_INT < 29 && isSecure) {
			val pendingIntent = PendingIntent.getBroadcast(context, 800, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
			// The alarm fires 1000 * 60 = 60000 ms, one minute, after the copy.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60, pendingIntent)
		}
	}

	fun clearSecureClip() {
		clipboardManager.primaryClip?.also { clipData ->
			if (clipData.description.label == "com.gardenor.application.clipboard.label.secure") {
				// Below SDK 28, an empty text clip overwrites the secret instead.
				if (Build.VERSION.SDK_INT >= 28) clipboardManager.clearPrimaryClip() else clipboardManager.setPrimaryClip(
					ClipData(ClipData.newPlainText("", ""))
				)
			}
		}
	}

	private fun cancelClearAlarm(alarmManager: AlarmManager) {
		// This uses the same context, request code and intent as setClip, so the lookup matches
		// that alarm. FLAG_NO_CREATE yields null when no such alarm is pending.
		val pendingIntent = PendingIntent.getBroadcast(context, 800, alarmIntent, PendingIntent.FLAG_NO_CREATE)
		if (pendingIntent != null) alarmManager.cancel(pendingIntent)
	}


	class AlarmReceiver : BroadcastReceiver(), Injectable {
		override fun onReceive(context: Context?, intent: Intent?) {
			secureManager.clearSecureClip()
		}

		// Resolved on first use: a host may create manifest receivers before the Application starts Koin.
		private val secureManager by lazy { scope.get<ClipboardSecureManager>() }
	}
}
