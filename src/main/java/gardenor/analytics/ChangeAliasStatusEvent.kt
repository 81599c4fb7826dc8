/*
 * Alias-manager event whose toggle parameter is "false" when blocked, otherwise "true".
 */
package gardenor.analytics

class ChangeAliasStatusEvent(blocked: Boolean, status: Event.Status): Event("ChangeAliasStatus", Screen.ALIAS_MANAGER, status,
        "toggle" to (if (blocked) "false" else "true"))
