/*
 * Gives Android components scope-based injection. scopeOf picks the scope and koinOf picks the
 * container, then inject and get resolve from that scope, either lazily or at once.
 */
package gardenor.di.android

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import gardenor.di.Injectable
import gardenor.di.Scopes
import gardenor.settings.GlobalSettings

/**
 * An Injectable uses its own scope. Any other component gets the current session's scope, created
 * on first use, or the scope with id none when there is no session.
 */
internal fun ComponentCallbacks.scopeOf(): Scope = if (this is Injectable) scope else with(koinOf()) {
  val currentSession = rootScope.get<GlobalSettings>().currentSession
  getOrCreateScope(currentSession ?: "none", Scopes.sessionQualifier)
}

/**
 * The branches are checked in order, so a class that is both Injectable and KoinComponent takes
 * its Koin from Injectable.
 */
internal fun ComponentCallbacks.koinOf(): Koin = when (this) {
  is Injectable -> koin
  is KoinComponent -> getKoin()
  else -> GlobalContext.get().koin
}

internal inline fun <reified T : Any> ComponentCallbacks.inject(
  qualifier: Qualifier? = null,
  noinline parameters: ParametersDefinition? = null
): Lazy<T> = scopeOf().inject<T>(qualifier, parameters)

internal inline fun <reified T : Any> ComponentCallbacks.inject(
  noinline parameters: ParametersDefinition
): Lazy<T> = scopeOf().inject<T>(null, parameters)

/**
 * Plain-function form of [ComponentCallbacks.scopeOf].
 */
@JvmName("scopeOfComponent")
internal fun scopeOf(component: ComponentCallbacks): Scope = component.scopeOf()

/**
 * Resolves at once from [scopeOf].
 */
internal inline fun <reified T : Any> ComponentCallbacks.get(
  qualifier: Qualifier? = null,
  noinline parameters: ParametersDefinition? = null
): T = scopeOf().get(qualifier, parameters)
