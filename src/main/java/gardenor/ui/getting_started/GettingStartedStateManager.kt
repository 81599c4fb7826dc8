/*
 * Persists getting-started progress in UserSettings: whether the feature is enabled, which flow is
 * current, and which flows succeeded. Each change notifies weakly held listeners on the main
 * thread. Completing a flow marks it successful and resets the current flow to NONE.
 */
package gardenor.ui.getting_started

import android.content.Context
import android.os.Handler
import android.os.Looper
import gardenor.settings.UserSettings
import java.util.WeakHashMap

class GettingStartedStateManager(context: Context, private val settings: UserSettings) {

    private val enabledKey = "gettingstarted.state.enabled"
    private val currentFlowKey = "gettingstarted.state.current"
    private val successKeyPrefix = "gettingstarted.state.success."

    /**
     * Used as a set with keys held weakly, so a listener with no other reference drops out without
     * a call to removeListener.
     */
    private val listeners = WeakHashMap<Listener, Unit>()
    private val handler = Handler(context.mainLooper)

    enum class Flow {
        NONE,
        CREATE_ACCOUNT,
        BLOCK_TRACKERS,
        CREATE_MANUAL_DATA,
        IMPORT,
        CREATE_ALIAS,
        INSTALL_EXT
    }

    var isEnabled: Boolean
        get() = settings.getBoolean(enabledKey, false)
        set(enabled) {
            settings.putBoolean(enabledKey, enabled)

            // Disabling also clears the current flow; setCurrentFlow notifies listeners too, so a
            // disable notifies them twice.
            if (!enabled) {
                setCurrentFlow(Flow.NONE)
            }

            notifyListeners()
        }

    fun isFlowCompleted(flow: Flow): Boolean {
        return settings.getBoolean(successKeyPrefix + flow.name, false)
    }

    fun getCurrentFlow(): Flow {
        val flowName = settings.get(currentFlowKey, Flow.NONE.name)

        // A stored name that matches no Flow constant falls back to NONE instead of throwing.
        return try {
            Flow.valueOf(flowName)
        } catch (exception: IllegalArgumentException) {
            Flow.NONE
        }
    }

    fun setCurrentFlow(flow: Flow) {
        settings.putString(currentFlowKey, flow.name)

        notifyListeners()
    }

    fun isFlowActive(flow: Flow): Boolean {
        return isEnabled && getCurrentFlow() == flow
    }

    fun completeFlow(flow: Flow) {
        // Only the current, non-NONE flow can be completed; for example, with CREATE_ALIAS
        // current, completeFlow(INSTALL_EXT) does nothing.
        if (getCurrentFlow() != flow || flow == Flow.NONE) {
            return
        }

        // For INSTALL_EXT this writes gettingstarted.state.success.INSTALL_EXT as true.
        settings.putBoolean(successKeyPrefix + getCurrentFlow().name, true)
        setCurrentFlow(Flow.NONE)

        notifyListeners()
    }

    /**
     * Listeners are held by weak reference.
     */
    fun addListener(listener: Listener) {
        listeners[listener] = Unit
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Notifies all listeners
     */
    private fun notifyListeners() {
        // make sure this runs on ui thread
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            listeners.keys.forEach {
                it.onStateChanged(this)
            }
        } else {
            // Off the main thread, the call is posted to the main looper and runs this check again
            // there.
            handler.post {
                this.notifyListeners()
            }
        }
    }

    interface Listener {
        fun onStateChanged(manager: GettingStartedStateManager)
    }
}
