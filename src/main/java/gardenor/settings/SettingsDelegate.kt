/*
 * Generic property delegate over Settings that reads the raw stored value and writes through the
 * put method matching the value's runtime type.
 */
package gardenor.settings

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SettingsDelegate<T>(
    private val settings: Settings,
    private val key: String,
    private val defaultValue: T
): ReadWriteProperty<Any, T> {
    @Suppress("unchecked_cast")
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // A missing key yields defaultValue.
        return settings.getRawValue(key) as T? ?: defaultValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        when (value) {
            is String -> settings.putString(key, value)
            is Long -> settings.putLong(key, value)
            is Float -> settings.putFloat(key, value)
            is Int -> settings.putInt(key, value)
            is Boolean -> settings.putBoolean(key, value)
            // Null removes the key, so the next read gives defaultValue.
            null -> settings.remove2(key)
            else -> throw IllegalArgumentException()
        }
    }
}
