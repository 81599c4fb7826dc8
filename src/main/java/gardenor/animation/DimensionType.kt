/*
 * Runtime-retained marker for Int parameters that hold a TypedValue unit, as in shake.
 */
package gardenor.animation

import kotlin.annotation.AnnotationRetention.RUNTIME

@Retention(RUNTIME)
annotation class DimensionType
