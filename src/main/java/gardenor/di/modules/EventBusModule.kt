/*
 * Gives each Koin session scope its own EventBus, shared within that session.
 */
package gardenor.di.modules

import org.koin.dsl.module

import gardenor.bus.EventBus
import gardenor.di.Scopes

val eventBusModule = module {
    scope(Scopes.sessionQualifier) {
        scoped {
            EventBus()
        }
    }
}
