/*
 * Base cache error; composite policies fall back on any subtype.
 */
package gardenor.data

open class CacheException(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)
