/*
 * Gives null for a null Result or a failure, else the value.
 */
package gardenor.utils

fun <T: Any> Result<T>?.getOrNull(): T? {
    return this?.getOrNull()
}
