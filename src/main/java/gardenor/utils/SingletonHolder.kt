/*
 * Declares an open generic class with covariant T, contravariant A and no body.
 */
package gardenor.utils

open class SingletonHolder<out T, in A>
