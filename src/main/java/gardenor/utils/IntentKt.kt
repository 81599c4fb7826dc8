/*
 * Helpers for Intents. Three functions choose a putExtra overload from the runtime type of a
 * value, or of a collection's first element. Two add launch flags and return the same Intent so
 * calls can be chained. A Context.startActivity overload builds an Intent from an action string,
 * hands it to a callback to configure, then launches it. Unsupported types end in
 * IllegalArgumentException.
 */
@file:JvmName("IntentKt")

package gardenor.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

fun <T> Intent.putListExtra(name: String, list: ArrayList<T>) {
    // Only the first element is inspected and the rest are not checked; an empty list throws
    // IndexOutOfBoundsException here before any branch runs.
    when (list[0]) {
        is CharSequence -> putExtra(name, list)
        is Int -> putExtra(name, list)
        is String -> putExtra(name, list)
        is Parcelable -> putExtra(name, list)
        else -> throw IllegalArgumentException("unsupported value: $list")
    }
}

fun <T> Intent.putArrayExtra(name: String, os: Array<T>) {
    // The branch is picked from element zero alone, and each one stores the array through the
    // Serializable overload; an empty array throws before any branch.
    when (os[0]) {
        is String -> putExtra(name, os as Serializable)
        is Parcelable -> putExtra(name, os as Serializable)
        is Serializable -> putExtra(name, os as Serializable)
        else -> throw IllegalArgumentException("unsupported value: $os")
    }
}


fun <T> Intent.putPairExtra(pair: Pair<String, T>) {
    val (name, value) = pair
    // Branches are tried in order and the first match wins. A Bundle, which is also Parcelable,
    // takes the Bundle overload, and a String takes the String overload rather than the
    // CharSequence one.
    when (value) {
        is Bundle -> putExtra(name, value)
        is Char -> putExtra(name, value)
        is Byte -> putExtra(name, value)
        is Int -> putExtra(name, value)
        is Short -> putExtra(name, value)
        is Long -> putExtra(name, value)
        is Float -> putExtra(name, value)
        is Double -> putExtra(name, value)
        is Boolean -> putExtra(name, value)
        is String -> putExtra(name, value)
        is CharSequence -> putExtra(name, value)
        is CharArray -> putExtra(name, value)
        is ByteArray -> putExtra(name, value)
        is IntArray -> putExtra(name, value)
        is ShortArray -> putExtra(name, value)
        is LongArray -> putExtra(name, value)
        is FloatArray -> putExtra(name, value)
        is DoubleArray -> putExtra(name, value)
        is BooleanArray -> putExtra(name, value)
        is Parcelable -> putExtra(name, value)
        is Serializable-> putExtra(name as String, value)
        is Array<*> -> putArrayExtra(name, value as Array<Any?>)
        is ArrayList<*> -> putListExtra(name, value as ArrayList<Any?>)
        else -> throw IllegalArgumentException("unsupported value: $value")
    }
}


fun Intent.addNewTaskFlags(clearTask: Boolean = false) : Intent {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (clearTask) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    return this
}

fun Intent.addClearTopFlag() : Intent {
    return addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
}


fun Context.startActivity(
        action: String,
        configure: (Intent) -> Unit = StartActivityNoOp5.default
) {
    val intent = Intent(action)
    // configure runs before startActivity so that any extras or flags it adds are part of the
    // launched Intent.
    configure(intent)
    startActivity(intent)
}
