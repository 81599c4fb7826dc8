/*
 * Wraps a raw number input-type integer and reports its variation (normal or password) and its
 * class flags (signed, decimal). The variation comes from getTypeVariation and the flags from
 * getTypeClass, each reached through a temporary instance made by of(). Equality and hashing use
 * only the raw value.
 */
package gardenor.text

import gardenor.utils.containsFlags

class NumberInputType private constructor(override val value: Int) : InputType {

    val isNormal: Boolean get() = isNormal(value)
    val isDecimal: Boolean get() = isDecimal(value)
    val isSigned: Boolean get() = isSigned(value)
    val isPassword: Boolean get() = isPassword(value)

    override fun equals(other: Any?): Boolean = equalsValue(value, other)
    override fun hashCode(): Int = hashValue(value)
    override fun toString(): String = describe(value)

    companion object {

        fun of(value: Int): NumberInputType {
            return NumberInputType(value)
        }

        private fun equalsValue(value: Int, other: Any?): Boolean {
            return other is NumberInputType && value == other.value
        }

        private fun hashValue(value: Int): Int {
            return value
        }

        // This keeps the labels whose checks hold, in the fixed order normal, password, signed,
        // decimal, and joins them with commas inside parentheses. If no check holds, the result is
        // "NUMBER ()".
        private fun describe(value: Int): String {
            val classification = listOf(
                    "normal" to isNormal(value),
                    "password" to isPassword(value),
                    "signed" to isSigned(value),
                    "decimal" to isDecimal(value)
            ).mapNotNull { if (it.second) it.first else null }
                    .joinToString(separator = ",", prefix = "(", postfix = ")")

            return "NUMBER " + classification
        }

        // Normal and password compare the same variation against different values, so at most one
        // of them holds.
        private fun isNormal(value: Int): Boolean {
            return getVariation(value) == 0x0
        }

        private fun isPassword(value: Int): Boolean {
            return getVariation(value) == 0x10
        }

        private fun isDecimal(value: Int): Boolean {
            // The class mask keeps only the bits in 0xfff000, so any low bits in value never
            // affect this check.
            return getTypeClassMask(value).containsFlags(0x2000)
        }

        private fun isSigned(value: Int): Boolean {
            return getTypeClassMask(value).containsFlags(0x1000)
        }

        private fun getVariation(value: Int): Int {
            return of(value).getTypeVariation()
        }

        private fun getTypeClassMask(value: Int): Int {
            return of(value).getTypeClass()
        }
    }
}
