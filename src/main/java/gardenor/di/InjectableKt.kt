/*
 * Lets any Injectable lazily resolve dependencies from its scope. The second overload takes
 * parameters without a qualifier, and resolution waits until the Lazy is first read.
 */
package gardenor.di

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun <reified T : Any> Injectable.inject(
  qualifier: Qualifier? = null,
  noinline parameters: ParametersDefinition? = null
): Lazy<T> = scope.inject<T>(qualifier, parameters)

internal inline fun <reified T : Any> Injectable.inject(
  noinline parameters: ParametersDefinition
): Lazy<T> = scope.inject<T>(null, parameters)
