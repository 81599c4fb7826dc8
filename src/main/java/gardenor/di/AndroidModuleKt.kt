/*
 * Builds a Koin module that holds the given Application as a singleton, also resolvable as
 * Context.
 */
package gardenor.di

import android.app.Application
import android.content.Context
import org.koin.dsl.bind
import org.koin.dsl.module

internal fun createAndroidModule(application: Application) = module {
  single<Application> { application } bind Context::class
}
