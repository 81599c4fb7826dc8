/*
 * Shared identifiers for the debug notification channel, the notification, and its start and stop
 * broadcasts.
 */
package gardenor.service.accessibility.debug

internal const val CHANNEL_ID: String = "ACCESSIBILITY DEBUG"

internal const val NOTIFICATION_ID: Int = 47882

internal const val START_INTENT_ACTION: String = "START_ACCESSIBILITY_DEBUG"

internal const val STOP_INTENT_ACTION: String = "STOP_ACCESSIBILITY_DEBUG"
