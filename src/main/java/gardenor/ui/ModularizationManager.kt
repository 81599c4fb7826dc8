/*
 * Derives four feature flags from the session token's scopes and recomputes them each time the
 * session emits a change. States that change are published on stateChanges, and each has getter
 * reads the current state. Calling dispose stops listening to the session.
 */
package gardenor.ui

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import gardenor.api.Session

class ModularizationManager(session: Session) {

    private val stateSubject = PublishSubject.create<State>()

    var state: State = State.empty
        private set

    // A change is only published once the initial empty state has been replaced
    private fun updateState(newState: State) {
        val oldState = state
        state = newState

        // The check compares identity. Only the first update in init replaces the EMPTY singleton,
        // so that state is never published. A later state with every flag false is a new instance,
        // so it is still published when it differs.
        if (oldState !== State.empty && oldState != newState) {
            stateSubject.onNext(newState)
        }
    }

    val hasFilterManager: Boolean
        get() = state.hasFilterManager

    val hasPwdManager: Boolean
        get() = state.hasPwdManager

    val hasAliasManager: Boolean
        get() = state.hasAliasManager

    val hasDataManager: Boolean
        get() = state.hasDataManager

    val stateChanges: Observable<State> = stateSubject.hide()
    private val subscription: Disposable

    init {
        // A session without a token counts as having no scopes, so every flag starts false.
        updateState(State(session.token?.scopes ?: emptyArray()))
        subscription = session.changes.subscribe {
            updateState(State(it.token?.scopes ?: emptyArray()))
        }
    }

    fun dispose() {
        subscription.dispose()
    }

    data class State(val hasFilterManager: Boolean,
                     val hasPwdManager: Boolean,
                     val hasAliasManager: Boolean,
                     val hasDataManager: Boolean
    ) {

        /**
         * Each flag is true only if the array holds its exact scope string; for example,
         * "alias-service" sets only hasAliasManager.
         */
        constructor(scopes: Array<String>) : this(hasFilterManager = scopes.contains("tracker-service"),
                hasPwdManager = scopes.contains("password-service"),
                hasAliasManager = scopes.contains("alias-service"),
                hasDataManager = scopes.contains("data-service"))


        companion object {
            private val EMPTY =
                    State(hasFilterManager = false,
                            hasPwdManager = false,
                            hasAliasManager = false,
                            hasDataManager = false)

            val empty: State
                get() = EMPTY
        }


    }
}
