/*
 * Describes an app screen: its AppInfo, an optional readable field, an optional write-only text
 * field, and close.
 */
package gardenor.service.accessibility

@Suppress("TooManyFunctions")
interface Screen {
    interface Field<T> {
        var value: T?
    }

    interface WriteOnlyField<in T> {
        fun set(value: T)
    }

    val appInfo: AppInfo
    val readableField: Field<String>?
    val writeOnlyField: WriteOnlyField<String>?
    fun close()
}
