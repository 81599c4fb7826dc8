/*
 * Contract for a key-value store with typed writes and reads, raw reads, removal, and a stream
 * that emits the key of each changed entry.
 */
package gardenor.settings

import io.reactivex.Observable

interface Settings {
    fun putString(key: String, value: String?)
    operator fun get(key: String, defaultValue: String): String
    fun getLong(key: String, defaultValue: Long): Long
    fun putLong(key: String, value: Long)
    fun putFloat(key: String, value: Float)
    fun putInt(key: String, value: Int)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getRawValue(key: String): Any?
    fun remove2(key: String)
    fun changes(): Observable<String>
}
