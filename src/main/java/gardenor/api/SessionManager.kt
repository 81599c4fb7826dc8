package gardenor.api

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.koin.core.Koin
import org.koin.core.scope.Scope
import gardenor.BuildConfig
import gardenor.api.interfaces.AuthApi
import gardenor.api.model.auth.AuthToken
import gardenor.api.model.user.User
import gardenor.api.utils.AuthApiHelper
import gardenor.di.Injectable
import gardenor.di.Scopes
import gardenor.settings.GlobalSettings
import gardenor.utils.md5
import gardenor.utils.emit
import gardenor.utils.toHex

class SessionManager(
    authApi: AuthApi,
    private val settings: GlobalSettings
) : Injectable {

    private val sessions: Subject<Session> = BehaviorSubject.create()
    private val auth = AuthApiHelper(authApi)

    /**
     * switchMap follows only the latest session's stream; emitting a new session drops the
     * previous one's updates.
     */
    val observable: Observable<Session> = sessions
        .hide()
        .switchMap { it.changes }

    /**
     * Seeds the subject so subscribers get the current session at once. It relies on `sessions`
     * being declared above, as initializers run in order.
     */
    init {
        sessions.emit(session)
    }

    // Session of the injected scope, falling back to the root scope
    val session: Session
        get() = injectedScope.getOrNull() ?: koin.rootScope.get()

    val isLoggedIn: Boolean
        get() = session.isAuthenticated

    fun login(code: String): Single<User> {
        return auth.exchangeCode(code, BuildConfig.digitalIdUri)
            .flatMap { process(it) }
    }

    private fun process(token: AuthToken): Single<User> {
        // Throwing inside flatMap turns into the Single's error, not a crash.
        val sub = token.webToken.subject ?: throw IllegalArgumentException("invalid token: subject required")
        // Hashing the subject gives the same scope id each time the same user logs in, so an
        // earlier scope of that user (logged out, or a failed refresh) is closed first.
        val id = "user-${md5(sub).toHex()}"
        koin.getScopeOrNull(id)?.close()
        val scope = koin.createScope(id, Scopes.sessionQualifier)
        val session: Session = scope.get()
        session.token = token
        session.isOnLogin = true
        // The current session is saved and published only after refresh succeeds. On error,
        // neither changes.
        return session.refresh()
            .doOnSuccess { settings.currentSession = scope.id }
            .doOnSuccess { sessions.emit(session) }
    }
}
