package gardenor.utils

import gardenor.settings.Settings

abstract class SettingsStore<T>(private val prefs: Settings, private val key: String) : Store<T> {
  private var cached: T? = null

  /**
   * implement the serialization of the T object
   * @param data The object to be serialized
   *
   * @return The String Representation of the object
   */
  protected abstract fun serialize(data: T): String?

  /**
   * implement the deserialization of the T object
   */
  protected abstract fun deserialize(s: String?): T
  @Suppress("UNCHECKED_CAST")
  override fun get(): T {
    // Cached after the first read; a null deserialized value is reread on each get.
    if (cached == null) {
      cached = deserialize(prefs.getRawValue(key) as String?)
    }
    return cached as T
  }

  /**
   * Persists first, then caches, so get() returns item without deserializing.
   */
  override fun set(item: T) {
    prefs.putString(key, serialize(item))
    cached = item
  }
}
