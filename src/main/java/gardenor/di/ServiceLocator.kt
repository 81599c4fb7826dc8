/*
 * Resolves dependencies from the global Koin container, with static overloads for Java callers.
 * Unless a scope is passed in, it uses the current session's scope from GlobalSettings, or the
 * scope with id none when no session is active.
 */
package gardenor.di

import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import gardenor.settings.GlobalSettings

internal object ServiceLocator {

  @JvmStatic
  val koin: Koin get() = GlobalContext.get().koin

  @JvmStatic
  @JvmOverloads
  fun <T : Any> resolve(
    clazz: Class<T>,
    qualifier: Qualifier? = null,
    parameters: (() -> DefinitionParameters)? = null,
    scope: Scope? = null
  ): T = with(koin) {
    val scope = scope ?: run {
      val currentSession = rootScope.get<GlobalSettings>().currentSession
      getOrCreateScope(currentSession ?: "none", Scopes.sessionQualifier)
    }
    scope.get(clazz.kotlin, qualifier, parameters)
  }
}
