/*
 * Lets a Provider or Store back a delegated property, reading through get and writing through set.
 */
package gardenor.utils

import kotlin.reflect.KProperty

operator fun <T, A> Provider<T>.getValue(thisRef: A, property: KProperty<*>): T {
    return get()
}

operator fun <T, A> Store<T>.getValue(thisRef: A, property: KProperty<*>): T {
    return get()
}

operator fun <T, A> Store<T>.setValue(thisRef: A, property: KProperty<*>, value: T) {
    set(value)
}
