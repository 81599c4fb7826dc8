package gardenor.di

import org.koin.core.qualifier.named

/**
 * Scopes for dependency injection.
 */
internal object Scopes {
    /**
     * Every session scope, including the "none" fallback, uses this qualifier.
     */
    val sessionQualifier = named("session")
}
