/*
 * Alias-manager event whose toggle parameter is "false" when blocked, otherwise "true".
 */
package gardenor.analytics

class ChangeAliasSenderStatusEvent(blocked: Boolean, status: Event.Status): Event("ChangeAliasSenderStatus", Screen.ALIAS_MANAGER, status,
        "toggle" to (if (blocked) "false" else "true"))
