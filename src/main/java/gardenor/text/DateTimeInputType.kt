/*
 * Wraps a raw input-type integer and classifies it by its variation bits, read through
 * InputType.getTypeVariation (value and 0xff0). Each check builds a temporary instance with of()
 * to reach that interface method. Equality and hashing use only the raw value.
 */
package gardenor.text

class DateTimeInputType private constructor(override val value: Int) : InputType {

    val isDate: Boolean get() = isDate(value)
    val isTime: Boolean get() = isTime(value)
    val isDateTime: Boolean get() = isDateTime(value)

    override fun equals(other: Any?): Boolean = equalsValue(value, other)
    override fun hashCode(): Int = hashValue(value)
    override fun toString(): String = describe(value)

    companion object {

        fun of(value: Int): DateTimeInputType {
            return DateTimeInputType(value)
        }

        private fun equalsValue(value: Int, other: Any?): Boolean {
            return other is DateTimeInputType && value == other.value
        }

        private fun hashValue(value: Int): Int {
            return value
        }

        // For example, 0x14 has variation 0x10 and gives "DATE", 0x24 gives "TIME", and 0x04 gives
        // "DATETIME". Any other variation, such as 0x34, throws, so toString throws too.
        private fun describe(value: Int): String {
            val variation = when {
                isDateTime(value) -> "DATETIME"
                isDate(value) -> "DATE"
                isTime(value) -> "TIME"
                else -> throw IllegalStateException()
            }

            return variation
        }

        private fun isDate(value: Int): Boolean {
            return getVariation(value) == 0x10
        }

        private fun isTime(value: Int): Boolean {
            return getVariation(value) == 0x20
        }

        private fun isDateTime(value: Int): Boolean {
            return getVariation(value) == 0x0
        }

        private fun getVariation(value: Int): Int {
            return of(value).getTypeVariation()
        }
    }
}
