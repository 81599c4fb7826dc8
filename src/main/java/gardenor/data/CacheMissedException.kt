/*
 * Raised when the cache holds no entry for the requested key.
 */
package gardenor.data

class CacheMissedException(message: String? = null, cause: Throwable? = null) :
    CacheException(message, cause)
