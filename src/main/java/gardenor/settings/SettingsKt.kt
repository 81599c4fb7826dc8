/*
 * Factories for typed SettingsDelegate instances, and observeProperty, which calls function with a
 * property's value after settings change.
 */
@file:JvmName("SettingsKt")

package gardenor.settings

import io.reactivex.disposables.Disposable
import kotlin.reflect.KProperty1

fun booleanDelegate(settings: Settings, key: String, defaultValue: Boolean = false) = SettingsDelegate(settings, key, defaultValue)
fun stringDelegate(settings: Settings, key: String, defaultValue: String? = null) = SettingsDelegate(settings, key, defaultValue)
fun intDelegate(settings: Settings, key: String, defaultValue: Int = 0) = SettingsDelegate(settings, key, defaultValue)

fun <S: Settings, R> observeProperty(
    settings: S,
    property: KProperty1<S, R>,
    function: (R) -> Unit
): Disposable = settings.changes().map { Wrapper(property.get(settings)) }.distinctUntilChanged().subscribe {
    function(it.wrapped)
}
