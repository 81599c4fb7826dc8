package gardenor.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.functions.Consumer
import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig
import ly.count.android.sdk.DeviceId
import gardenor.api.Session
import gardenor.api.SessionManager
import gardenor.api.model.auth.AuthToken
import gardenor.utils.sha256
import gardenor.utils.toHex

/**
 * User data key under which the hashed user id is reported.
 */
private const val sUserHashParamName = "username"

/**
 * Event parameter holding the screen name.
 */
private const val sPageParamName = "context"

/**
 * Event parameter reporting whether the action succeeded or failed.
 */
private const val sSuccessParamName = "status"

/**
 * Event parameter holding the error message of a failed action.
 */
private const val sErrorParamName = "error"

/**
 * Forwards screens and events to the shared Countly instance. The device id follows the SHA-256
 * hex hash of the session token.
 */
class CountlyAnalytics(application: Application,
                       config: CountlyConfig,
                       sessionManager: SessionManager): Analytics {

    private val countly: Countly = Countly.sharedInstance()

    /**
     * Registered on the application, so every activity's start and stop reaches Countly.
     */
    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            countly.onStart(activity)
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            countly.onStop()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    private var userHash: String? = null

    init {
        // Prepare countly configuration object, depending on the current session
        val userHash: String? = computeSessionHash(sessionManager.session)
        // The device id mode is chosen from the session present at construction time.
        if (userHash != null) {
            // Logged-in user: prepare using user-supplied device id
            config.setIdMode(DeviceId.Type.DEVELOPER_SUPPLIED)
            config.setDeviceId(userHash)
        }
        else {
            // Logged-out user
            config.enableTemporaryDeviceIdMode()
        }

        // Initialize countly subsystem
        countly.init(config)
        // Stored so that the first session emission is compared against the hash used at startup.
        this.userHash = userHash

        // Register activity lifecycle callbacks
        application.registerActivityLifecycleCallbacks(callbacks)

        // Subscribe to session changes
        sessionManager.observable.subscribe(Consumer<Session> { session ->
            // Recompute user hash
            val userHash = computeSessionHash(session)
            if (userHash != null) {
                // The device id changes only when the hash differs. Repeated emissions of the same
                // logged-in session do nothing.
                if (userHash != this.userHash) {
                    // Logged-in user, with different hash: update countly device id
                    countly.changeDeviceId(DeviceId.Type.DEVELOPER_SUPPLIED, userHash)
                    // Report the user hash as user data
                    Countly.userData.setProperty(sUserHashParamName, userHash)
                    Countly.userData.save()
                }
            }
            else {
                // Logged-out user
                countly.enableTemporaryIdMode()
            }
            // This is assigned on every emission, including null on logout, so logging back in as
            // the same user changes the device id again.
            this.userHash = userHash
        })
    }

    override fun trackScreen(screen: Screen) {
        countly.recordView(screen.value)
    }

    override fun trackEvent(event: Event) {
        countly.recordEvent(event.eventName, buildEventParams(event), 1)
    }

    /**
     * Caller parameters are written last, so one named context, status or error replaces the
     * built-in value. Example: a failure with message "IOException: x" on a screen, plus
     * type=account, gives context, status=failure, error="IOException: x" and type=account.
     */
    private fun buildEventParams(event: Event): HashMap<String, String?> {
        val ret = HashMap<String, String?>()
        if (event.screenName != null) {
            ret[sPageParamName] = event.screenName
        }
        // status is always present, unlike context and error.
        ret[sSuccessParamName] = if (event.status.isSuccess) "success" else "failure"
        if (event.status.error != null) {
            ret[sErrorParamName] = event.status.error
        }
        for (parameter in event.parameters) {
            ret[parameter.first] = parameter.second
        }
        return ret
    }

    private fun computeSessionHash(session: Session): String? {
        // A session without a token yields null and is treated as logged out.
        return session.token?.let { computeTokenHash(it) }
    }

    private fun computeTokenHash(token: AuthToken): String? {
        // If either step yields null, the session counts as logged out.
        return token.webToken.subject?.let {
            sha256(it)?.toHex()
        }
    }
}
