/*
 * Writes one preference per call, each through its own editor. apply updates memory at once and
 * saves to disk in the background, so a batch of calls opens one editor per key.
 */
package gardenor.utils

import android.content.SharedPreferences

fun SharedPreferences.putBoolean2(key: String, value: Boolean) {
  edit().putBoolean(key, value).apply()
}

fun SharedPreferences.putInt2(key: String, value: Int) {
  edit().putInt(key, value).apply()
}

fun SharedPreferences.putLong2(key: String, value: Long) {
  edit().putLong(key, value).apply()
}

fun SharedPreferences.putFloat2(key: String, value: Float) {
  edit().putFloat(key, value).apply()
}

fun SharedPreferences.putString2(key: String, value: String?) {
  edit().putString(key, value).apply()
}
