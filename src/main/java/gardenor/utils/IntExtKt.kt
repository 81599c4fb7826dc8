package gardenor.utils

import kotlin.math.pow

/**
 * Whether the Int is an odd number
 */
fun Int.isOdd(): Boolean {
    // % keeps the sign, so negative odd numbers give -1. That is why this tests != 0 rather than
    // == 1.
    return this % 2 != 0
}

/**
 * Raises given [Int] to an exponent [Int]
 */
fun Int.pow(value: Int): Float {
    // The result is a Float. For example, 2.pow(-1) gives 0.5f, and large results lose precision.
    return toFloat().pow(value)
}

/**
 * Whether all bits of [other] are set in this [Int]
 */
infix fun Int.containsFlags(other: Int): Boolean {
    // This parses as (this and other) == other. For example, 0b1011 contains 0b0011. An other of 0
    // is always contained.
    return this and other == other
}
