/*
 * Stores settings values as JSON text through Gson, using the given Type so that generic values
 * deserialize to their full type.
 */
package gardenor.utils

import com.google.gson.Gson

import java.lang.reflect.Type

import gardenor.settings.Settings

/**
 * A [SettingsStore] which can [SettingsStore.serialize] objects via [Gson]
 */
open class GsonSettingsStore<T>(
        preferences: Settings,
        key: String,
        private val type: Type,
        private val gson: Gson
) : SettingsStore<T>(preferences, key) {

    override fun serialize(value: T): String? {
        return when (value) {
            // A null value is stored as null rather than as JSON text.
            null -> null
            else -> gson.toJson(value)
        }
    }

    override fun deserialize(serialized: String?): T {
        return gson.fromJson(serialized, type)
    }

    companion object
}
