package gardenor.di

import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope
import gardenor.settings.GlobalSettings

interface Injectable {

  val scope: Scope get() = injectedScope

  // Scope of the current session, or of "none" when no session is active
  val injectedScope: Scope get() = with(koin) {
    // Read on every access, so a session change yields a different scope.
    val currentSession = rootScope.get<GlobalSettings>().currentSession
    getOrCreateScope(currentSession ?: "none", Scopes.sessionQualifier)
  }

  val koin: Koin get() = GlobalContext.get().koin
}
