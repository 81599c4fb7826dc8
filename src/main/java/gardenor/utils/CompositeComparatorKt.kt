/*
 * Builds a CompositeComparator infix from Kotlin, or via combineOf from Java.
 */
@file:JvmName("CompositeComparatorKt")

package gardenor.utils

import java.util.Comparator

infix fun <T> Comparator<T>.combine(other: Comparator<T>) =
    CompositeComparator(this, other)

@JvmName("combineOf")
fun <T> combine(first: Comparator<T>, second: Comparator<T>) = first combine second
