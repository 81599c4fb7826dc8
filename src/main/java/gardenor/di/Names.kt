package gardenor.di

import org.koin.core.qualifier.named

/**
 * Names for dependency injection.
 */
internal object Names {
    /**
     * Selects definitions registered with named("anonymous") rather than unqualified ones.
     */
    val anonymousQualifier = named("anonymous")
}
