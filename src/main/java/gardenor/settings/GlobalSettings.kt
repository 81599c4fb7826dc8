/*
 * Global app settings that forward every Settings call to the wrapped store and expose the session
 * and debugger flags as properties backed by fixed keys.
 */
package gardenor.settings

class GlobalSettings (
    private val settings: Settings
): Settings by settings {
    private val currentSessionDelegate: SettingsDelegate<String?> = stringDelegate(this,"current.session")
    /**
     * Assigning null removes the key.
     */
    var currentSession: String? by currentSessionDelegate
    private val accessibilityDebuggerEnabledDelegate = booleanDelegate(this,"debug.accessibility.enabled")
    var isAccessibilityDebuggerEnabled: Boolean by accessibilityDebuggerEnabledDelegate
    private val accessibilityDebuggerStartedDelegate = booleanDelegate(this,"debug.accessibility.started", true)
    var isAccessibilityDebuggerStarted: Boolean by accessibilityDebuggerStartedDelegate
}
