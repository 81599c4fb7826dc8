/*
 * Raised when a cached entry is older than the policy's maxAge.
 */
package gardenor.data

class CacheExpiredException(message: String? = null, cause: Throwable? = null) :
    CacheException(message, cause)
