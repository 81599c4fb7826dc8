/*
 * Property delegate that keeps an enum in Settings as its constant name and returns defaultValue
 * when no valid name is stored.
 */
package gardenor.settings

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class EnumSettingsDelegate<E: Enum<E>>(
    private val settings: Settings,
    private val key: String,
    private val defaultValue: E
): ReadWriteProperty<Any, E> {
    override fun getValue(thisRef: Any, property: KProperty<*>): E {
        val name = settings.get(key, defaultValue.name)
        return try {
            // Unknown stored names fall back to the default value
            java.lang.Enum.valueOf(defaultValue.declaringClass, name)
        } catch (e: IllegalArgumentException) {
            defaultValue
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: E) {
        settings.putString(key, value.name)
    }
}
