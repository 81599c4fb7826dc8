/*
 * Lazily computes a value once and lets a delegated property reset it by assigning null. Reads use
 * double-checked locking: the volatile field is read without the lock, and the initializer runs
 * under the lock only while the value is null. A null from the initializer is not cached, so it
 * runs again on the next read.
 */
package gardenor.utils

import kotlin.reflect.KProperty

class ResettableLazy<T>(
    private val initializer: () -> T,
    lock: Any? = null
) {

    @Volatile
    private var value: T? = null
    /**
     * With no lock given, the delegate itself is locked.
     */
    private val lock = lock ?: this

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        if (value != null) {
            return value
        }

        synchronized(lock) {
            if (value == null) {
                value = initializer()
            }
            return value
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        synchronized(lock) {
            this.value = value
        }
    }
}
