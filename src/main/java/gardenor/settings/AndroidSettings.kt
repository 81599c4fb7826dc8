/*
 * Backs the Settings interface with SharedPreferences and turns the platform's change callbacks
 * into an Rx stream of changed keys. The instance registers itself as the listener when it is
 * built. Every callback pushes the key into changesSubject, which changes() hands out read-only.
 */
package gardenor.settings

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import gardenor.utils.emit
import gardenor.utils.putBoolean2
import gardenor.utils.putFloat2
import gardenor.utils.putInt2
import gardenor.utils.putLong2
import gardenor.utils.putString2

class AndroidSettings(private val prefs: SharedPreferences) : Settings, SharedPreferences.OnSharedPreferenceChangeListener{
    private val changesSubject: PublishSubject<String> = PublishSubject.create<String>()
    /**
     * hide() keeps callers from pushing keys; as a PublishSubject it gives each subscriber only
     * the keys changed after it subscribes.
     */
    private val changesObservable: Observable<String> = changesSubject.hide()

    init {
        // SharedPreferences holds listeners weakly, so changes stop arriving once this object is
        // no longer referenced.
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun putString(key: String, value: String?) {
        prefs.putString2(key, value)
    }

    override fun get(key: String, defaultValue: String) = prefs.getString(key, defaultValue)
    override fun getLong(key: String, defaultValue: Long) = try {
        prefs.getLong(key, defaultValue)
    } catch (e: ClassCastException) {
        (getRawValue(key) as Number).toLong()
    }

    override fun putLong(key: String, value: Long) {
        prefs.putLong2(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        prefs.putFloat2(key, value)
    }

    override fun putInt(key: String, value: Int) {
        prefs.putInt2(key, value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) {
        prefs.putBoolean2(key, value)
    }

    override fun getRawValue(key: String): Any? {
        return prefs.all[key]
    }

    override fun remove2(key: String) {
        // apply() updates memory at once and writes to disk in the background.
        prefs.edit().remove(key).apply()
    }

    override fun changes() = changesObservable
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        changesSubject.emit(key)
    }
}
