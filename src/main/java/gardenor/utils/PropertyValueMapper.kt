/*
 * Reads the assigned property from its argument; invoking it before assignment throws.
 */
package gardenor.utils

import kotlin.reflect.KProperty1

private class PropertyValueMapper : (Any?) -> Any? {
    lateinit var property: KProperty1<Any?, Any?>

    override fun invoke(p1: Any?): Any? {
        return property.get(p1)
    }
}
