/*
 * Sets up OneSignal push notifications when constructed and keeps OneSignal's external user id in
 * step with the current session. The init block starts the SDK, shows notifications that arrive
 * while the app is in focus as notifications, and unsubscribes when notifications are disabled. It
 * then sends a fixed version tag and subscribes to the session stream. Each session maps to the
 * hex SHA-256 digest of its token's subject, or to nothing, which sets or removes the id.
 */
package gardenor.analytics

import android.app.Application
import com.onesignal.OneSignal
import gardenor.api.Session
import gardenor.api.SessionManager
import gardenor.api.model.auth.AuthToken
import gardenor.utils.Optional
import gardenor.utils.sha256
import gardenor.utils.toHex

class OneSignalManager(application: Application, sessionManager: SessionManager) {
    init {
        OneSignal.startInit(application)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()

        OneSignal.sendTag("version", "1.25.0-DigitalId")

        // Hashed id of the session's token while there is one, cleared otherwise
        sessionManager.observable
            .map { Optional(it.userIdFromSession()) }
            .subscribe {
                // An empty value, from a missing token or a token without a subject, removes the
                // id; any other value sets it.
                when (val userId = it.value) {
                    null -> OneSignal.removeExternalUserId()
                    else -> OneSignal.setExternalUserId(userId)
                }
            }
    }

    private fun Session.userIdFromSession() = token?.userIdFromToken()

    private fun AuthToken.userIdFromToken(): String? {
        // The subject string is hashed with sha256 and hex-encoded; a null subject gives null.
        return webToken.subject?.let { sha256(it) }?.toHex()
    }
}
