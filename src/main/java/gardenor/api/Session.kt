/*
 * Holds one scope's user and auth token, both persisted through injected stores and both announced
 * through a subject whenever either is set. refresh loads the user from the API after the remote
 * configuration and key store have reloaded, then stores it. logout revokes the token and clears
 * the local session. Observers of changes receive updates on the Android main thread.
 */
package gardenor.api

import androidx.annotation.CheckResult
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import gardenor.api.interfaces.UserApi
import gardenor.api.model.auth.AuthToken
import gardenor.api.model.user.User
import gardenor.api.utils.AuthApiHelper
import gardenor.data.RemoteConfigurationRepository
import gardenor.security.CryptoManager
import gardenor.settings.GlobalSettings
import gardenor.utils.Cancellable
import gardenor.utils.Store
import gardenor.utils.rx.asCancellable
import gardenor.utils.rx.subscribeResult

class Session(scope: Scope) {

    /**
     * Replays the latest Session to each new subscriber, but holds nothing until user or token is
     * first assigned.
     */
    private val subject = BehaviorSubject.create<Session>()
    private val userStore: Store<User?> by scope.inject(TypeQualifier(User::class))
    private val tokenStore: Store<AuthToken?> by scope.inject(TypeQualifier(AuthToken::class))
    private val userApi: UserApi by scope.inject()
    private val authApi: AuthApiHelper by scope.inject()
    private val cryptoManager: CryptoManager by scope.inject()
    private val settings: GlobalSettings by scope.inject()
    private val remoteConfig : RemoteConfigurationRepository by scope.inject()

    var user: User?
        get() = userStore.get()
        set(user) {
            userStore.set(user)
            subject.onNext(this)
        }

    val hasNoUser: Boolean
        get() = user == null

    /**
     * Set by SessionManager on a session that a login has just created.
     */
    var isOnLogin: Boolean = false

    /**
     * The configuration's value is discarded and only its completion counts. If the user call, the
     * config load or the key store refresh fails, the Single errors and the stored user is left
     * unchanged.
     */
    @CheckResult
    fun refresh(): Single<User> {
        // The user is only emitted once the remote configuration and the key store are loaded
        return userApi.user
            .zipWith(remoteConfig.loadConfiguration(false).ignoreElement().andThen(cryptoManager.refreshKeyStore()))
            { user, _ -> user }
            .doOnSuccess { user = it }
    }

    fun subscribeUser(function: (Result<User>) -> Unit): Cancellable {
        return refresh().subscribeResult(function).asCancellable()
    }

    val isAuthenticated: Boolean
        get() = !hasNoUser && token != null

    var token: AuthToken?
        get() = tokenStore.get()
        set(token) {
            tokenStore.set(token)
            subject.onNext(this)
        }

    val changes: Observable<Session> = subject
        .hide()
        .observeOn(AndroidSchedulers.mainThread())

    @JvmOverloads
    fun logout(function: (Result<Unit>) -> Unit = {}): Cancellable {
        // With no token, the callback gets success at once and Cancellable.NONE is returned.
        // Otherwise the token and current session are cleared as soon as the revoke call is
        // subscribed, without waiting for its result.
        return this.token?.let { token ->
            authApi.revokeToken(token)
                .subscribeResult { function(it) }
                .also { this.token = null }
                .also { settings.currentSession = null }
                .asCancellable()
        } ?: function(Result.success(Unit)).let { Cancellable.NONE }
    }
}
